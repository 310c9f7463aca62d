/*
 * Tests the slider widget: each test builds one from a position, a size, a starting value, bounds
 * and a callback, clicks it, then checks what the callback received and the label.
 */
package net.valnoren.thighfigured.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;

class RangedSliderTest {
    private final AtomicReference<Object> applied = new AtomicReference<>();

    @Test
    void integerClickSnapsToNearestStep() {
        // A click 37 px along a 100-wide slider over 0..10 lands near 3.7 and snaps to 4, which is
        // also the label.
        RangedSlider slider = new RangedSlider(0, 0, 100, 20, 0, 0, 10, applied::set);
        slider.mouseClicked(new MouseButtonEvent(37, 10, 0), false);
        assertEquals(4, applied.get());
        assertEquals("4", slider.getMessage().getString());
    }

    @Test
    void floatSliderAppliesAFloat() {
        // A float starting value makes the callback get a Float, and a click at the middle of 0..2
        // gives 1.0.
        RangedSlider slider = new RangedSlider(10, 0, 100, 20, 1.0f, 0, 2, applied::set);
        slider.mouseClicked(new MouseButtonEvent(60, 10, 0), false);
        assertEquals(1.0f, applied.get());
    }

    @Test
    void equalBoundsDoNotDivideByZero() {
        // Equal bounds of 5 give no span to divide by, yet the label reads 5.00 and a click still
        // applies 5.0.
        RangedSlider slider = new RangedSlider(0, 0, 100, 20, 5.0, 5, 5, applied::set);
        assertEquals("5.00", slider.getMessage().getString());
        slider.mouseClicked(new MouseButtonEvent(80, 10, 0), false);
        assertEquals(5.0, applied.get());
    }
}
