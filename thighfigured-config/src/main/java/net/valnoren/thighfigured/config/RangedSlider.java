package net.valnoren.thighfigured.config;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Generic slider widget that can handle both integer and floating point ranges.
 * Detects integer types based on the type of the initial value.
 */
public class RangedSlider extends AbstractSliderButton {
    private final double min;
    private final double max;
    private final boolean isIntType;
    private final Class<?> valueType;
    private final Consumer<Object> onApply;

    /**
     * Creates a new range slider.
     *
     * @param x X position
     * @param y Y position
     * @param width Width
     * @param height Height
     * @param initialValue Initial value
     * @param min Minimum value
     * @param max Maximum value
     * @param onApply Callback when value changes
     */
    public RangedSlider(
            int x,
            int y,
            int width,
            int height,
            Object initialValue,
            double min,
            double max,
            Consumer<Object> onApply
    ) {
        // The superclass takes a 0..1 position, so the real value is normalised first. For
        // example, 25 in 0..100 starts at 0.25.
        super(
                x,
                y,
                width,
                height,
                Component.empty(),
                calculateSliderValue(initialValue, min, max)
        );

        this.min = min;
        this.max = max;
        // Detect integer type based on initial value type, not min/max values
        this.isIntType = initialValue instanceof Integer || initialValue instanceof Long;
        // initialValue must be a non-null Number, because calculateSliderValue has already cast
        // it.
        this.valueType = initialValue.getClass();
        this.onApply = onApply;

        // The superclass constructor ran before min and max were set, so the label is refreshed
        // here.
        updateMessage();
    }

    /**
     * Calculates the initial slider value (0.0 to 1.0) from the actual value.
     */
    private static double calculateSliderValue(Object value, double min, double max) {
        double numValue = ((Number) value).doubleValue();
        // When min equals max, the slider is pinned to the start.
        if (max == min) return 0.0; // Avoid division by zero
        return (numValue - min) / (max - min);
    }

    @Override
    protected void updateMessage() {
        // Maps the 0..1 position back to a value, e.g. 0.25 in 0..100 gives 25. Int and long types
        // show the rounded value.
        double currentValue = min + (this.value * (max - min));

        if (isIntType) {
            int intValue = (int) Math.round(currentValue);
            this.setMessage(Component.literal(String.valueOf(intValue)));
        } else {
            this.setMessage(Component.literal(String.format("%.2f", currentValue)));
        }
    }

    @Override
    protected void applyValue() {
        double currentValue = min + (this.value * (max - min));

        Object newValue;
        // Each type gets back its own boxed type. Any other Number type is never applied.
        if (valueType == Integer.class) {
            newValue = (int) Math.round(currentValue);
        } else if (valueType == Long.class) {
            newValue = Math.round(currentValue);
        } else if (valueType == Float.class) {
            newValue = (float) currentValue;
        } else if (valueType == Double.class) {
            newValue = currentValue;
        } else {
            // Unknown type, nothing to apply
            return;
        }
        onApply.accept(newValue);
    }

    /**
     * Handle mouse clicks on the slider track.
     * For integer types, snap to nearest integer. For float types, use vanilla behavior.
     */
    @Override
    public void onClick(@NotNull MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Only the left button snaps to a step. Other buttons, and float types, use the superclass
        // click handling.
        if (isIntType && mouseButtonEvent.button() == GLFW.GLFW_MOUSE_BUTTON_1) {
            // Calculate discrete steps for integer types
            double range = max - min;
            // One step per whole unit, e.g. 0..10 gives 11 steps at positions 0, 0.1 … 1.0. A
            // fractional range is truncated, so 0..2.5 gives 3 steps.
            int steps = (int) range + 1; // +1 to include endpoints

            // Calculate which step the click lands on
            double clickX = mouseButtonEvent.x() - this.getX();
            double relativePos = clickX / this.width;
            // A click at 37% of the width on 0..10 rounds 3.7 to step 4, which is position 0.4.
            int nearestStep = (int) Math.round(relativePos * (steps - 1));

            // Set value to exact discrete position
            this.value = (double) nearestStep / (steps - 1);

            // Both calls are made here because this path skips the superclass click handling,
            // which would otherwise update the label and apply the value.
            updateMessage();
            applyValue();
        } else {
            // Use vanilla behavior for floats
            super.onClick(mouseButtonEvent, doubleClick);
        }
    }
}
