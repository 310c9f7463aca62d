/*
 * Checks that hex text survives a round trip in both the six-digit opaque form and the eight-digit
 * form with alpha, and that malformed text throws.
 */
package net.valnoren.thighfigured.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConfigColorTest {

    @Test
    void hexRoundTripsInBothForms() {
        ConfigColor opaque = new ConfigColor("ff5555");
        assertEquals("#FF5555", opaque.toHexString());
        assertEquals(255, opaque.getRed());
        assertEquals(85, opaque.getGreen());
        assertEquals(opaque, new ConfigColor(opaque.toHexString()));

        ConfigColor translucent = new ConfigColor(1, 2, 3, 128);
        // Alpha 128 is 0x80 and leads the eight digits, since the colour is not opaque.
        assertEquals("#80010203", translucent.toHexString());
        assertEquals(128, new ConfigColor(translucent.toHexString()).getAlpha());
    }

    @Test
    void badTextThrows() {
        for (String text : new String[] {"#12", "#12345", "#GG0000", "red", "#1234567", ""}) {
            assertThrows(IllegalArgumentException.class, () -> new ConfigColor(text), text);
        }
    }
}
