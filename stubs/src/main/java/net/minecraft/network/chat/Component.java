// Stand-in for Minecraft's Component: a piece of text. There is no language data here, so a
// translatable component shows its fallback.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component empty() {
        return new Component("");
    }

    public static Component translatable(String key, String fallback) {
        return new Component(fallback);
    }

    public String getString() {
        return text;
    }
}
