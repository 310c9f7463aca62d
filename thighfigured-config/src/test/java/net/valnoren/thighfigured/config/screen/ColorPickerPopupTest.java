/*
 * Drives the colour picker popup with clicks, backspaces and typed characters at the positions in
 * the class comment. Each test then checks what the confirm callback received and whether the
 * close callback ran.
 */
package net.valnoren.thighfigured.config.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.valnoren.thighfigured.config.ConfigColor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * A 340x300 screen puts the popup at 0, 0: the R, G, B and hex boxes at x 15, 75, 135, 195 and y 230,
 * Cancel at 65..165 and Confirm at 175..275 on y 260, the saturation/brightness box at 20..200, 35..215.
 */
class ColorPickerPopupTest {
    /**
     * Holds the colour passed on Confirm, and stays null when Confirm is not clicked.
     */
    private final AtomicReference<ConfigColor> confirmed = new AtomicReference<>();
    private final AtomicBoolean closed = new AtomicBoolean();
    private final ColorPickerPopup popup =
            new ColorPickerPopup(340, 300, new Font(), new ConfigColor(255, 0, 0), confirmed::set, () -> closed.set(true));

    private void click(int x, int y) {
        popup.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /**
     * Focuses a box by clicking just inside it at y 235, empties it with the given number of
     * backspaces, then types the text one character at a time.
     */
    private void typeInto(int boxX, int backspaces, String text) {
        click(boxX + 5, 235);
        for (int i = 0; i < backspaces; i++) popup.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE));
        for (char c : text.toCharArray()) popup.charTyped(new CharacterEvent(c));
    }

    @Test
    void hexSetsTheRgbBoxesAndConfirmCallsBack() {
        typeInto(195, 7, "#1E90FF");
        // Only blue is retyped after the hex edit, so red and green in the result must come from
        // the hex box.
        typeInto(135, 3, "7");
        click(200, 270);
        assertEquals(new ConfigColor(0x1E, 0x90, 7), confirmed.get(), "R and G came from the hex box");
        assertTrue(closed.get());
    }

    @Test
    void redBoxClampsTo255() {
        // 300 typed into the red box is held at 255, while green takes 40 and blue stays 0.
        typeInto(15, 3, "300");
        typeInto(75, 1, "40");
        click(200, 270);
        assertEquals(new ConfigColor(255, 40, 0), confirmed.get());
    }

    @Test
    void clickInSaturationBrightnessBoxChangesTheColour() {
        // The point 90 px right and 45 px down in the 180-px box gives saturation 90/180 = 0.5 and
        // brightness 1 - 45/180 = 0.75, with the starting red's hue 0 kept.
        click(20 + 90, 35 + 45);
        click(200, 270);
        assertEquals(new ConfigColor(new Color(Color.HSBtoRGB(0f, 0.5f, 0.75f))), confirmed.get());
    }

    @Test
    void cancelClosesWithoutCallingBack() {
        typeInto(195, 7, "#00FF00");
        // x 100 falls inside Cancel (65..165), so nothing is confirmed despite the hex edit.
        click(100, 270);
        assertTrue(closed.get());
        assertNull(confirmed.get());
    }
}
