/*
 * Drives ConfigWidgetFactory's edit boxes and formatter, recording each value a box stores in an
 * AtomicReference passed as the box's setter.
 */
package net.valnoren.thighfigured.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.math.BigInteger;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ConfigWidgetFactoryTest {
    private final Font font = new Font();
    private final AtomicReference<Object> stored = new AtomicReference<>();

    /**
     * Focuses the box, presses Backspace until it is empty, then sends each character as its own
     * CharacterEvent.
     */
    private static void type(EditBox box, String text) {
        box.setFocused(true);
        while (!box.getValue().isEmpty()) box.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE));
        for (char c : text.toCharArray()) box.charTyped(new CharacterEvent(c));
    }

    @Test
    void numericBoxClampsAndKeepsLastValueOnBadText() {
        // Bounds 0 and 10 with initial value 3; typing 15 must store the upper bound, and text
        // that is not a number must leave the last stored value.
        EditBox box = ConfigWidgetFactory.createNumericEditBox(font, stored::set, 0, 10, 3, 0, 0, 100, 20, () -> {});
        type(box, "15");
        assertEquals(10, stored.get());
        box.setValue("abc");
        assertEquals(10, stored.get());
    }

    @Test
    void plainBoxParsesByTheInitialValuesType() {
        // Each case gives the initial value, the text set and the expected stored value, which
        // keeps the initial value's type: 1.5f yields the float 2.5f, not a double.
        Object[][] cases = {{7, "42", 42}, {1.5, "2.25", 2.25}, {1.5f, "2.5", 2.5f},
                {BigInteger.ONE, "12345678901234567890", new BigInteger("12345678901234567890")}, {"a", "text", "text"}};
        for (Object[] c : cases) {
            ConfigWidgetFactory.createPlainEditBox(font, stored::set, c[0], 0, 0, 100, 20, () -> {}).setValue((String) c[1]);
            assertEquals(c[2], stored.get());
        }
    }

    @Test
    void colourBoxIgnoresPartialInput() {
        EditBox box = ConfigWidgetFactory.createColorEditBox(font, stored::set, new ConfigColor(0, 0, 0), 0, 0, 100, 20, () -> {});
        // Cleared after creation so that any store made while typing the incomplete #12 would
        // show.
        stored.set(null);
        type(box, "#12");
        assertEquals(null, stored.get());
        type(box, "#FF5555");
        assertEquals(new ConfigColor(255, 85, 85), assertInstanceOf(ConfigColor.class, stored.get()));
    }

    enum Shade { LIGHT_BLUE }

    @Test
    void formatValueBranches() {
        assertEquals("Enabled", ConfigWidgetFactory.formatValue(true));
        assertEquals("Disabled", ConfigWidgetFactory.formatValue(false));
        assertEquals("1.50", ConfigWidgetFactory.formatValue(1.5));
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma; restoring the default in finally keeps
        // the change from leaking into other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.50", ConfigWidgetFactory.formatValue(1.5), "a comma would not parse back");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("#FF0000", ConfigWidgetFactory.formatValue(new ConfigColor(255, 0, 0)));
        assertEquals("Light Blue", ConfigWidgetFactory.formatValue(Shade.LIGHT_BLUE));
        assertEquals("null", ConfigWidgetFactory.formatValue(null));
    }
}
