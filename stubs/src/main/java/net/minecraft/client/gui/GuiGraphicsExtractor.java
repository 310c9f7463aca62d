// Stand-in for Minecraft's GuiGraphicsExtractor: paints filled rectangles and text onto a java.awt
// image, so that a screen can be saved as a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;

    /**
     * guiScale image pixels to one GUI pixel, as the game's GUI scale.
     */
    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        graphics.scale(guiScale, guiScale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        graphics.setFont(font.awtFont);
        if (shadow) {
            graphics.setColor(new Color(0x3F3F3F | (argb & 0xFF000000), true));
            graphics.drawString(text, x + 1, y + font.lineHeight - 1);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + font.lineHeight - 2);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }
}
