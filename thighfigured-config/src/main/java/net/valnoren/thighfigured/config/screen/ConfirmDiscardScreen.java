/*
 * A modal prompt for unsaved config edits. Save and Discard run the caller's runnables and never
 * change screens themselves, so those runnables decide what comes next. Cancel returns to the
 * parent screen.
 */
package net.valnoren.thighfigured.config.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class ConfirmDiscardScreen extends Screen {
    /**
     * Used only by Cancel.
     */
    private final Screen parent;
    private final Runnable onSave;
    private final Runnable onDiscard;

    public ConfirmDiscardScreen(Screen parent, Runnable onSave, Runnable onDiscard) {
        super(Component.literal("Unsaved Changes"));
        this.parent = parent;
        this.onSave = onSave;
        this.onDiscard = onDiscard;
    }

    @Override
    protected void init() {
        // Save and Discard sit side by side, 10 pixels apart around the centre, with Cancel
        // centred 30 pixels below them.
        int buttonWidth = 100;
        int buttonY = this.height / 2 + 20;

        addRenderableWidget(Button.builder(Component.literal("Save"), b -> onSave.run())
                .bounds(this.width / 2 - buttonWidth - 5, buttonY, buttonWidth, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Discard"), b -> onDiscard.run())
                .bounds(this.width / 2 + 5, buttonY, buttonWidth, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> minecraft.gui.setScreen(parent))
                .bounds(this.width / 2 - 50, buttonY + 30, 100, 20)
                .build());
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the two message lines are painted over its output.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, "You have unsaved changes!", this.width / 2, this.height / 2 - 20, 0xFFFFFFFF);
        graphics.centeredText(this.font, "Do you want to save them?", this.width / 2, this.height / 2 - 5, 0xFFAAAAAA);
    }
}
