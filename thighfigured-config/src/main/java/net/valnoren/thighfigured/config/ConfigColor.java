package net.valnoren.thighfigured.config;

import java.awt.Color;

/**
 * A colour option. Stored as "#RRGGBB" when opaque and "#AARRGGBB" otherwise; the String constructor
 * takes either form, with or without '#', and throws on any other text.
 */
public class ConfigColor extends Color {

    public ConfigColor(Color color) {
        super(color.getRGB(), true);
    }

    public ConfigColor(String hex) {
        super(parseHex(hex), true);
    }

    public ConfigColor(int r, int g, int b) {
        super(r, g, b);
    }

    public ConfigColor(int r, int g, int b, int a) {
        super(r, g, b, a);
    }

    public String toHexString() {
        return getAlpha() == 255
                ? String.format("#%06X", getRGB() & 0xFFFFFF)
                : String.format("#%08X", getRGB());
    }

    private static int parseHex(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            throw new IllegalArgumentException("Not a hex colour: " + text);
        }
        int value = Integer.parseUnsignedInt(hex, 16);
        return hex.length() == 6 ? 0xFF000000 | value : value;
    }
}
