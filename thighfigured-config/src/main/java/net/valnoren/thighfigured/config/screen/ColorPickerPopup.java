/*
 * A modal colour picker drawn over a host screen: a saturation/brightness square, a vertical hue
 * strip, a preview swatch, red, green, blue and hex edit boxes, and Confirm and Cancel buttons.
 * The host must forward render, click, drag, release, key and character events to it. Hue,
 * saturation, brightness and currentColor are kept in step: typing in a box recomputes HSB, while
 * clicks and drags recompute RGB and rewrite every box, with updatingFields stopping rewritten
 * text from re-entering the responders. Confirm passes currentColor to the callback and then runs
 * onClose; Cancel only runs onClose. Alpha is forced to 255 on every colour built here.
 */
package net.valnoren.thighfigured.config.screen;

import java.awt.Color;

import net.valnoren.thighfigured.config.ConfigColor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * A popup color picker dialog with multiple interaction modes.
 */
public class ColorPickerPopup {
    private final Font font;
    /**
     * Receives the colour only when Confirm is pressed.
     */
    private final ColorChangeCallback callback;
    /**
     * Run by both buttons; the popup never hides itself, so the owner must drop it from inside
     * this runnable.
     */
    private final Runnable onClose;

    /**
     * Replaced with a new ConfigColor on each valid change rather than edited in place.
     */
    private ConfigColor currentColor;

    // Layout constants
    private final int x, y, width, height;
    /**
     * Their responders call updateFromRGB or updateFromHex whenever their text changes.
     */
    private EditBox redBox, greenBox, blueBox;
    private EditBox hexBox;
    private Button confirmButton;
    private Button cancelButton;

    // Color picker state
    private float hue; // 0-1
    private float saturation; // 0-1
    private float brightness; // 0-1

    // Prevent recursive updates
    private boolean updatingFields = false;

    // Drag state for better interaction
    private boolean isDraggingBox = false;
    private boolean isDraggingHueSlider = false;

    /**
     * Called from the Confirm button with the final colour.
     */
    public interface ColorChangeCallback {
        void onColorChanged(ConfigColor color);
    }

    /**
     * Keeps only the red, green and blue of initialColor and derives the starting HSB from them.
     * The fixed 340 by 300 panel is centred with integer division: a 640 by 480 screen gives x =
     * 150 and y = 90, while a screen narrower than 340 gives a negative x.
     */
    public ColorPickerPopup(int screenWidth, int screenHeight, Font font,
                            ConfigColor initialColor, ColorChangeCallback callback, Runnable onClose) {
        this.font = font;
        this.currentColor = new ConfigColor(initialColor.getRed(), initialColor.getGreen(), initialColor.getBlue(), 255);
        this.callback = callback;
        this.onClose = onClose;

        // Initialize HSV from RGB
        float[] hsb = Color.RGBtoHSB(initialColor.getRed(), initialColor.getGreen(), initialColor.getBlue(), null);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];

        // Popup dimensions
        this.width = 340;
        this.height = 300;

        // Center the popup
        this.x = (screenWidth - width) / 2;
        this.y = (screenHeight - height) / 2;

        // Must run last, because it positions the widgets from x, y, width and height and seeds
        // their text from currentColor.
        initWidgets();
    }

    /**
     * Lays out one row of edit boxes at y + 230 and the buttons at y + 260. The box columns sit 60
     * pixels apart, from x + 15 to x + 195, and the 130-wide hex box ends at x + 325, inside the
     * panel. Red, green and blue allow three characters each; hex allows seven, a "#" plus six
     * digits.
     */
    private void initWidgets() {
        int boxWidth = 50;
        int boxHeight = 20;
        int inputY = y + height - 70;

        redBox = new EditBox(font, x + 15, inputY, boxWidth, boxHeight, Component.literal("R"));
        redBox.setMaxLength(3);
        redBox.setValue(String.valueOf(currentColor.getRed()));
        // Each responder is attached only after its value is seeded, so seeding cannot reach
        // updateFromRGB, which reads all three boxes before green and blue exist.
        redBox.setResponder(s -> updateFromRGB());

        greenBox = new EditBox(font, x + 75, inputY, boxWidth, boxHeight, Component.literal("G"));
        greenBox.setMaxLength(3);
        greenBox.setValue(String.valueOf(currentColor.getGreen()));
        greenBox.setResponder(s -> updateFromRGB());

        blueBox = new EditBox(font, x + 135, inputY, boxWidth, boxHeight, Component.literal("B"));
        blueBox.setMaxLength(3);
        blueBox.setValue(String.valueOf(currentColor.getBlue()));
        blueBox.setResponder(s -> updateFromRGB());

        hexBox = new EditBox(font, x + 195, inputY, 130, boxHeight, Component.literal("Hex"));
        hexBox.setMaxLength(7);
        hexBox.setValue(currentColor.toHexString());
        hexBox.setResponder(s -> updateFromHex());

        // Buttons
        int buttonY = y + height - 40;

        // Cancel discards any change without calling the callback.
        cancelButton = Button.builder(Component.literal("Cancel"), button -> onClose.run())
                .bounds(x + width / 2 - 105, buttonY, 100, 20)
                .build();

        // With width / 2 = 170, Cancel spans x + 65 to x + 165 and Confirm spans x + 175 to x +
        // 275, leaving a 10-pixel gap.
        confirmButton = Button.builder(Component.literal("Confirm"), button -> {
            callback.onColorChanged(currentColor);
            onClose.run();
        }).bounds(x + width / 2 + 5, buttonY, 100, 20).build();
    }

    /**
     * Ignores writes made by the other update methods. Any box that is not an integer, including
     * one emptied while the user types, throws and leaves the colour unchanged. Values are clamped
     * but the box text is not rewritten: typing 300 gives red 255, and the hex box shows the
     * clamped colour.
     */
    private void updateFromRGB() {
        if (updatingFields) return;

        try {
            int r = Math.clamp(Integer.parseInt(redBox.getValue()), 0, 255);
            int g = Math.clamp(Integer.parseInt(greenBox.getValue()), 0, 255);
            int b = Math.clamp(Integer.parseInt(blueBox.getValue()), 0, 255);
            currentColor = new ConfigColor(r, g, b, 255);

            // Update hex box
            updatingFields = true;
            hexBox.setValue(currentColor.toHexString());
            updatingFields = false;

            // Update HSV
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            // Recomputes HSB so the square and hue cursors follow the typed values.
            hue = hsb[0];
            saturation = hsb[1];
            brightness = hsb[2];
        } catch (NumberFormatException e) {
            // Invalid input
        }
    }

    /**
     * Strips one leading "#" and acts only on exactly six characters, so partial input such as
     * "#1A2" changes nothing. For "#1A2B3C", rgb = 0x1A2B3C, giving r = 26, g = 43 and b = 60.
     * Text that is not hex throws and is swallowed.
     */
    private void updateFromHex() {
        if (updatingFields) return;

        try {
            String hex = hexBox.getValue();
            if (hex.startsWith("#")) hex = hex.substring(1);

            if (hex.length() == 6) {
                int rgb = Integer.parseInt(hex, 16);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;

                currentColor = new ConfigColor(r, g, b, 255);

                // Update RGB boxes
                updatingFields = true;
                redBox.setValue(String.valueOf(r));
                greenBox.setValue(String.valueOf(g));
                blueBox.setValue(String.valueOf(b));
                updatingFields = false;

                // Update HSV
                float[] hsb = Color.RGBtoHSB(r, g, b, null);
                hue = hsb[0];
                saturation = hsb[1];
                brightness = hsb[2];
            }
        } catch (Exception e) {
            // Invalid hex
        }
    }

    /**
     * Color.HSBtoRGB returns packed ARGB, and the shifts and masks pull out each channel. HSB is
     * not recomputed from the result, so a hue chosen at brightness 0 survives even though black
     * itself carries no hue.
     */
    private void updateColorFromHSB() {
        int rgb = Color.HSBtoRGB(hue, saturation, brightness);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        currentColor = new ConfigColor(r, g, b, 255);

        // Update text boxes
        updatingFields = true;
        redBox.setValue(String.valueOf(r));
        greenBox.setValue(String.valueOf(g));
        blueBox.setValue(String.valueOf(b));
        hexBox.setValue(currentColor.toHexString());
        updatingFields = false;
    }

    /**
     * Focuses at most the one box that matches; passing null unfocuses all four.
     */
    private void setFocusedBox(EditBox box) {
        redBox.setFocused(box == redBox);
        greenBox.setFocused(box == greenBox);
        blueBox.setFocused(box == blueBox);
        hexBox.setFocused(box == hexBox);
    }

    /**
     * Later fills paint over earlier ones, so the order is: overlay, panel, border, picker, then
     * widgets on top. The square geometry (180 pixels at x + 20, y + 35) and the hue strip
     * position are repeated in mouseClicked and mouseDragged, so all three places must change
     * together.
     */
    public void render(@NotNull GuiGraphicsExtractor graphics, int screenWidth, int screenHeight, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.fill(0, 0, screenWidth, screenHeight, 0xC0000000);

        // Popup background
        graphics.fill(x, y, x + width, y + height, 0xFF2B2B2B);

        // Border
        graphics.fill(x, y, x + width, y + 1, 0xFF555555);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF555555);
        graphics.fill(x, y, x + 1, y + height, 0xFF555555);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF555555);

        // Title
        graphics.centeredText(font, "Color Picker", x + width / 2, y + 10, 0xFFFFFFFF);

        int boxSize = 180;
        int boxX = x + 20;
        int boxY = y + 35;

        // Draw saturation/brightness box
        drawSaturationBrightnessBox(graphics, boxX, boxY, boxSize);

        // Cursor for S/B box
        int cursorX = boxX + (int)(saturation * boxSize);
        int cursorY = boxY + (int)((1.0f - brightness) * boxSize);

        // A white plus with a one-pixel black cross inside keeps the cursor visible over both
        // light and dark colours.
        graphics.fill(cursorX - 5, cursorY - 1, cursorX + 5, cursorY + 1, 0xFFFFFFFF);
        graphics.fill(cursorX - 1, cursorY - 5, cursorX + 1, cursorY + 5, 0xFFFFFFFF);
        graphics.fill(cursorX - 4, cursorY, cursorX + 4, cursorY + 1, 0xFF000000);
        graphics.fill(cursorX, cursorY - 4, cursorX + 1, cursorY + 4, 0xFF000000);

        // Hue slider
        int hueX = x + boxSize + 40;
        int hueWidth = 20;
        drawHueSlider(graphics, hueX, boxY, hueWidth, boxSize);

        // Hue cursor
        int hueCursorY = boxY + (int)(hue * boxSize);
        graphics.fill(hueX - 2, hueCursorY - 2, hueX + hueWidth + 2, hueCursorY + 2, 0xFFFFFFFF);
        graphics.fill(hueX - 1, hueCursorY - 1, hueX + hueWidth + 1, hueCursorY + 1, 0xFF000000);

        // Current color preview
        int previewSize = 40;
        int previewX = hueX + hueWidth + 15;
        int previewY = boxY;
        // OR-ing in 0xFF000000 makes the swatch opaque whatever getRGB puts in its top byte.
        graphics.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, 0xFF000000 | currentColor.getRGB());
        // Border
        graphics.fill(previewX, previewY, previewX + previewSize, previewY + 1, 0xFFFFFFFF);
        graphics.fill(previewX, previewY + previewSize - 1, previewX + previewSize, previewY + previewSize, 0xFFFFFFFF);
        graphics.fill(previewX, previewY, previewX + 1, previewY + previewSize, 0xFFFFFFFF);
        graphics.fill(previewX + previewSize - 1, previewY, previewX + previewSize, previewY + previewSize, 0xFFFFFFFF);

        // Labels
        graphics.text(font, "Red", x + 15, y + height - 80, 0xFFAAAAAA, false);
        graphics.text(font, "Green", x + 75, y + height - 80, 0xFFAAAAAA, false);
        graphics.text(font, "Blue", x + 135, y + height - 80, 0xFFAAAAAA, false);
        graphics.text(font, "Hex", x + 195, y + height - 80, 0xFFAAAAAA, false);

        // Input boxes
        redBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
        greenBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
        blueBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hexBox.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Buttons
        confirmButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
        cancelButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the square in coarse 15-pixel tiles, each coloured from its top-left sample; 180 / 15
     * gives 12 by 12 = 144 fills. Math.min keeps the last tile inside the square when the size is
     * not a multiple of the chunk.
     */
    private void drawSaturationBrightnessBox(GuiGraphicsExtractor graphics, int x, int y, int size) {
        int chunkSize = 15;
        for (int py = 0; py < size; py += chunkSize) {
            float b = 1.0f - ((float)py / size);
            for (int px = 0; px < size; px += chunkSize) {
                float s = (float)px / size;
                int color = Color.HSBtoRGB(hue, s, b);
                graphics.fill(x + px, y + py, x + Math.min(px + chunkSize, size), y + Math.min(py + chunkSize, size),
                        0xFF000000 | color);
            }
        }

        // Border
        graphics.fill(x, y, x + size, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + size - 1, x + size, y + size, 0xFFFFFFFF);
        graphics.fill(x, y, x + 1, y + size, 0xFFFFFFFF);
        graphics.fill(x + size - 1, y, x + size, y + size, 0xFFFFFFFF);
    }

    /**
     * Draws 18 bands of 10 pixels for a height of 180, each at full saturation and brightness with
     * hue py / height.
     */
    private void drawHueSlider(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        int chunkSize = 10;
        for (int py = 0; py < height; py += chunkSize) {
            float h = (float)py / height;
            int color = Color.HSBtoRGB(h, 1.0f, 1.0f);
            graphics.fill(x, y + py, x + width, y + Math.min(py + chunkSize, height), 0xFF000000 | color);
        }

        // Border
        graphics.fill(x, y, x + width, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFFFFFFFF);
        graphics.fill(x, y, x + 1, y + height, 0xFFFFFFFF);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFFFFFFFF);
    }

    /**
     * Widgets are tested before the bounds check, so button and box clicks always win. A click
     * outside the panel returns false, leaving it to the host. A click inside clears box focus,
     * then tests the square and then the strip; any other click inside is still consumed.
     */
    public boolean mouseClicked(@NotNull MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();

        // Check buttons first
        if (confirmButton.mouseClicked(mouseButtonEvent, doubleClick)) return true;
        if (cancelButton.mouseClicked(mouseButtonEvent, doubleClick)) return true;

        // Check input boxes
        if (redBox.mouseClicked(mouseButtonEvent, doubleClick)) {
            setFocusedBox(redBox);
            return true;
        }
        if (greenBox.mouseClicked(mouseButtonEvent, doubleClick)) {
            setFocusedBox(greenBox);
            return true;
        }
        if (blueBox.mouseClicked(mouseButtonEvent, doubleClick)) {
            setFocusedBox(blueBox);
            return true;
        }
        if (hexBox.mouseClicked(mouseButtonEvent, doubleClick)) {
            setFocusedBox(hexBox);
            return true;
        }

        // Check if click is within popup
        if (mouseX < x || mouseX > x + width || mouseY < y || mouseY > y + height) {
            // Clicked outside - not handled
            return false;
        }
        setFocusedBox(null);

        int boxSize = 180;
        int boxX = x + 20;
        int boxY = y + 35;

        // Check saturation/brightness box
        if (mouseX >= boxX && mouseX <= boxX + boxSize && mouseY >= boxY && mouseY <= boxY + boxSize) {
            isDraggingBox = true;
            saturation = (float)(mouseX - boxX) / boxSize;
            brightness = 1.0f - (float)(mouseY - boxY) / boxSize;
            saturation = Math.clamp(saturation, 0, 1);
            brightness = Math.clamp(brightness, 0, 1);
            updateColorFromHSB();
            return true;
        }

        // Check hue slider
        int hueX = x + boxSize + 40;
        int hueWidth = 20;
        // The strip shares the square's vertical range, so hue is measured against boxY and
        // boxSize.
        if (mouseX >= hueX && mouseX <= hueX + hueWidth && mouseY >= boxY && mouseY <= boxY + boxSize) {
            isDraggingHueSlider = true;
            hue = (float)(mouseY - boxY) / boxSize;
            hue = Math.clamp(hue, 0, 1);
            updateColorFromHSB();
            return true;
        }

        // Click inside popup but not on any interactive element
        return true;
    }

    /**
     * Keeps tracking while a drag flag is set, even after the pointer leaves the control, because
     * clamping holds each value in 0 to 1. Dragging above the square gives brightness above 1,
     * which clamps to 1.
     */
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();

        int boxSize = 180;
        int boxX = x + 20;
        int boxY = y + 35;

        if (isDraggingBox){
            saturation = (float)(mouseX - boxX) / boxSize;
            brightness = 1.0f - (float)(mouseY - boxY) / boxSize;
            saturation = Math.clamp(saturation, 0, 1);
            brightness = Math.clamp(brightness, 0, 1);
            updateColorFromHSB();
            return true;
        }

        if (isDraggingHueSlider) {
            hue = (float)(mouseY - boxY) / boxSize;
            hue = Math.clamp(hue, 0, 1);
            updateColorFromHSB();
            return true;
        }

        return false;
    }

    /**
     * Clears both drag flags; it returns false, so the host does not treat the release as
     * consumed.
     */
    public boolean mouseReleased() {
        isDraggingBox = false;
        isDraggingHueSlider = false;
        return false;
    }

    /**
     * Offers the key to each box in turn, and the first one that reports handling it ends the
     * chain.
     */
    public boolean keyPressed(@NotNull KeyEvent keyEvent) {
        if (redBox.keyPressed(keyEvent)) return true;
        if (greenBox.keyPressed(keyEvent)) return true;
        if (blueBox.keyPressed(keyEvent)) return true;
        if (hexBox.keyPressed(keyEvent)) return true;
        return false;
    }

    public boolean charTyped(@NotNull CharacterEvent event) {
        if (redBox.charTyped(event)) return true;
        if (greenBox.charTyped(event)) return true;
        if (blueBox.charTyped(event)) return true;
        if (hexBox.charTyped(event)) return true;
        return false;
    }
}
