/*
 * Checks the two prompt screens. Each test shows a prompt, presses its buttons by label, then
 * checks which callbacks ran and which screen is current.
 */
package net.valnoren.thighfigured.config.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class PromptScreensTest {
    private final Minecraft minecraft = new Minecraft(427, 240);
    private final Screen parent = new Screen(Component.literal("Parent")) {};
    private final List<String> ran = new ArrayList<>();

    /**
     * Finds the first child widget with a matching label and clicks 2 px inside its top-left
     * corner. A missing label fails the test through orElseThrow.
     */
    private void click(String label) {
        Screen screen = minecraft.gui.screen;
        AbstractWidget button = screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        screen.mouseClicked(new MouseButtonEvent(button.getX() + 2, button.getY() + 2, 0), false);
    }

    @Test
    void confirmDiscardRunsItsCallbacksAndCancelReturns() {
        minecraft.gui.setScreen(new ConfirmDiscardScreen(parent, () -> ran.add("save"), () -> ran.add("discard")));
        click("Save");
        // Discard is still found after Save, so with these callbacks the prompt stays open after
        // Save runs.
        click("Discard");
        assertEquals(List.of("save", "discard"), ran);
        click("Cancel");
        assertSame(parent, minecraft.gui.screen);
    }

    @Test
    void restartPromptConfirmsOrReturnsLater() {
        // The boolean picks the action button: true shows Exit Game, false shows Quit World.
        minecraft.gui.setScreen(new RestartPromptScreen(parent, true, () -> ran.add("exit")));
        click("Exit Game");
        minecraft.gui.setScreen(new RestartPromptScreen(parent, false, () -> ran.add("quit")));
        click("Quit World");
        assertEquals(List.of("exit", "quit"), ran);
        click("Later");
        assertSame(parent, minecraft.gui.screen);
    }
}
