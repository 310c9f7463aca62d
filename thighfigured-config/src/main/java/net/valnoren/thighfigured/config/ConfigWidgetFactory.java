package net.valnoren.thighfigured.config;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import net.valnoren.thighfigured.config.schema.SchemaOption;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Static factory class for creating EditBox widgets and formatting values
 * for configuration screens.
 */
public class ConfigWidgetFactory {

    /**
     * Check if a value is numeric.
     */
    public static boolean isNumeric(Object value) {
        // Only these four boxed types count. BigInteger, Short and Byte return false.
        return value instanceof Integer
            || value instanceof Double
            || value instanceof Float
            || value instanceof Long;
    }

    /**
     * Check if the option's current value matches its default.
     */
    public static boolean isValueDefault(SchemaOption option) {
        var value = option.getter().get();
        var defaultValue = option.defaultGetter().get();
        // Objects.equals treats two nulls as default. Boxed values of different types, such as 1
        // and 1L, never match.
        return Objects.equals(value, defaultValue);
    }

    /**
     * Get a display name from a translation key and fallback.
     */
    public static String displayName(String translationKey, String fallback) {
        // The fallback text is shown when the key has no translation.
        return Component.translatable(translationKey, fallback).getString();
    }

    /**
     * Format a value for display.
     */
    public static String formatValue(Object value) {
        if (value == null) return "null";
        if (value instanceof Boolean b) return b ? "Enabled" : "Disabled";
        if (value instanceof Double || value instanceof Float) {
            // Always two decimals with a dot, in any locale, e.g. 1.5 shows as "1.50". The edit
            // boxes below start from this rounded text.
            return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
        }
        if (value instanceof ConfigColor c) return c.toHexString();
        // Enum names go through formatEnumName, e.g. LIGHT_BLUE becomes "Light Blue".
        if (value instanceof Enum<?> e) return formatEnumName(e.name());
        return value.toString();
    }

    /**
     * Create an EditBox for hex color input.
     */
    public static EditBox createColorEditBox(
        Font font,
        Consumer<Object> setter,
        ConfigColor currentValue,
        int x, int y, int width, int height,
        Runnable onValueChanged
    ) {
        EditBox editBox = new EditBox(font, x, y, width, height, Component.empty());
        editBox.setMaxLength(9);

        editBox.setValue(currentValue.toHexString());
        // The setter runs only when ConfigColor accepts the text. Partial or invalid input keeps
        // the previous value.
        editBox.setResponder(value -> {
            try {
                setter.accept(new ConfigColor(value));
                onValueChanged.run();
            } catch (Exception ignored) {
                // Invalid color format - user is still typing
            }
        });

        return editBox;
    }

    /**
     * Create an EditBox that parses its input according to the type of the initial value.
     */
    public static EditBox createPlainEditBox(
        Font font,
        Consumer<Object> setter,
        Object initialValue,
        int x, int y, int width, int height,
        Runnable onValueChanged
    ) {
        EditBox editBox = new EditBox(font, x, y, width, height, Component.empty());
        editBox.setMaxLength(32);

        editBox.setValue(formatValue(initialValue));
        editBox.setResponder(value -> {
            try {
                // Stays null for initial types not listed here, and the setter then receives null.
                Object parsedValue = null;
                if (initialValue instanceof Integer) {
                    parsedValue = Integer.parseInt(value);
                } else if (initialValue instanceof Double) {
                    parsedValue = Double.parseDouble(value);
                } else if (initialValue instanceof Float) {
                    parsedValue = Float.parseFloat(value);
                } else if (initialValue instanceof BigInteger) {
                    parsedValue = new BigInteger(value);
                } else if (initialValue instanceof String) {
                    parsedValue = value;
                }

                // A parse failure skips both the setter and onValueChanged, so the last valid
                // value stays.
                setter.accept(parsedValue);
                onValueChanged.run();
            } catch (NumberFormatException ignored) {
                // Invalid number format - user is still typing
            }
        });

        return editBox;
    }

    /**
     * Create an EditBox for numeric value input, clamped to the given range.
     */
    public static EditBox createNumericEditBox(
        Font font,
        Consumer<Object> setter,
        double min,
        double max,
        Object initialValue,
        int x, int y, int width, int height,
        Runnable onValueChanged
    ) {
        EditBox editBox = new EditBox(font, x, y, width, height, Component.empty());
        editBox.setMaxLength(32);

        editBox.setValue(formatValue(initialValue));
        editBox.setResponder(value -> {
            try {
                Object parsedValue = null;
                // The parse type follows the initial value, so a Double box accepts "3" but an
                // Integer box rejects "3.0".
                if (initialValue instanceof Integer) {
                    parsedValue = Integer.parseInt(value);
                } else if (initialValue instanceof Double) {
                    parsedValue = Double.parseDouble(value);
                } else if (initialValue instanceof Float) {
                    parsedValue = Float.parseFloat(value);
                }

                // Clamping is done on a double and the result is converted back to the initial
                // type. With a range of 0..10, typing 15 into an Integer box stores 10.
                if (parsedValue instanceof Number) {
                    double v = ((Number) parsedValue).doubleValue();
                    if (v < min) v = min;
                    if (v > max) v = max;
                    parsedValue = switch (initialValue) {
                        // Rounding matters only for fractional bounds, e.g. min 0.5 clamps 0 to
                        // 0.5, which is stored as 1.
                        case Integer ignored -> (int) Math.round(v);
                        case Float ignored -> (float) v;
                        // A Double stays a double after clamping.
                        default -> v;
                    };
                }

                setter.accept(parsedValue);
                onValueChanged.run();
            } catch (NumberFormatException ignored) {
                // Invalid number format - user is still typing
            }
        });

        return editBox;
    }

    /**
     * Format an enum constant name as "Title Case With Spaces" for display.
     * Example: "AMETHYST_SHARD" → "Amethyst Shard", "BROWN" → "Brown"
     */
    private static String formatEnumName(String name) {
        // Trailing underscores are dropped by split. A doubled underscore still adds a space, so
        // "A__B" becomes "A  B".
        String[] parts = name.split("_");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(' ');
            String part = parts[i];
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0)));
                sb.append(part.substring(1).toLowerCase());
            }
        }

        return sb.toString();
    }
}
