/*
 * A notice shown when changed settings need a restart. gameRestart switches the title, the confirm
 * label and both message lines between game-restart and world-reload wording. The confirm button
 * runs onConfirmRestart, which performs the exit or quit, and Later returns to the parent screen
 * without applying anything.
 */
package net.valnoren.thighfigured.config.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class RestartPromptScreen extends Screen {
    private final Screen parent;
    /**
     * Affects only the wording; both modes run the same onConfirmRestart.
     */
    private final boolean gameRestart;
    private final Runnable onConfirmRestart;

    public RestartPromptScreen(Screen parent, boolean gameRestart, Runnable onConfirmRestart) {
        super(Component.literal(gameRestart ? "Restart Required" : "World Reload Required"));
        this.parent = parent;
        this.gameRestart = gameRestart;
        this.onConfirmRestart = onConfirmRestart;
    }

    @Override
    protected void init() {
        int buttonWidth = 120;
        // Two 120-wide buttons sit 10 pixels apart around the horizontal centre, 20 pixels below
        // the vertical middle.
        int buttonY = this.height / 2 + 20;

        String confirmLabel = gameRestart ? "Exit Game" : "Quit World";
        addRenderableWidget(Button.builder(Component.literal(confirmLabel), b -> onConfirmRestart.run())
                .bounds(this.width / 2 - buttonWidth - 5, buttonY, buttonWidth, 20)
                .build());

        // Later only switches back to the parent screen, so the pending restart is left to a later
        // launch or world load.
        addRenderableWidget(Button.builder(Component.literal("Later"), b -> minecraft.gui.setScreen(parent))
                .bounds(this.width / 2 + 5, buttonY, buttonWidth, 20)
                .build());
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The wording is chosen again from the flag on every frame, and the title was fixed once
        // in the constructor.
        String line1 = gameRestart
                ? "One or more changed settings require a full game restart."
                : "One or more changed settings require reloading the world.";
        String line2 = gameRestart
                ? "Exit the game now, or apply later on next restart."
                : "Quit to title now, or apply later on next world load.";

        graphics.centeredText(this.font, line1, this.width / 2, this.height / 2 - 20, 0xFFFFFFFF);
        graphics.centeredText(this.font, line2, this.width / 2, this.height / 2 - 5, 0xFFAAAAAA);
    }
}
