/*
 * Opens the example's generated config screen through the mod-menu factory and drives it with
 * clicks, typed characters, keys and scrolling. Tests then check the wrapper, the file, the
 * current screen and the open and close events. openScreen rebuilds the whole setup for each test.
 * row finds a row by the key that path() builds and scrolls until it is shown.
 */
package net.valnoren.thighfigured.config.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.valnoren.thighfigured.ExampleConfig;
import net.valnoren.thighfigured.ExampleConfigWrapper;
import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.ConfigEntry;
import net.valnoren.thighfigured.config.ConfigRegistry;
import net.valnoren.thighfigured.config.ConfigScreenEvents;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The example's screen opened through the "modmenu" entrypoint, as the mod list opens it, driven by
 * clicks, keys and the wheel.
 */
class GeneratedConfigScreenTest {
    /**
     * Static because the listeners are registered once in a static BeforeAll. Each entry is the
     * changed-values map that one close event carried.
     */
    private static final List<Map<String, Object[]>> closed = new ArrayList<>();
    /**
     * Reset after the screen is shown, so only opens that happen later count.
     */
    private static int opened;

    @TempDir
    Path configDir;
    private final Minecraft minecraft = new Minecraft(427, 240);
    private final Screen parent = new Screen(Component.literal("Mods")) {};
    private ExampleConfigWrapper config;

    @BeforeAll
    static void listen() {
        ConfigScreenEvents.onOpened((config, values) -> opened++);
        ConfigScreenEvents.onClosed((config, before, now, changed) -> closed.add(changed));
    }

    @BeforeEach
    void openScreen() {
        System.setProperty("fabric.configDir", configDir.toString());
        // Runs the main entrypoints, among them the mod's initializer, which builds and registers
        // a fresh example wrapper over the temp folder.
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        config = (ExampleConfigWrapper) ConfigRegistry.getAll().get("thighfigured");
        // Takes the first modmenu entrypoint and opens its thighfigured factory over parent, the
        // way the mod list does.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        minecraft.gui.setScreen(parent);
        minecraft.gui.setScreen(modMenu.getProvidedConfigScreenFactories().get("thighfigured").create(parent));
        // Cleared after opening so the setup's own events don't reach the tests.
        closed.clear();
        opened = 0;
    }

    private GeneratedConfigScreen screen() {
        return assertInstanceOf(GeneratedConfigScreen.class, minecraft.gui.screen);
    }

    private static String path(ConfigEntry entry) {
        // Builds the key the tests use: the path of an option, a group or a list header, or
        // path#index for a single list item.
        return switch (entry.node()) {
            case SchemaOption option -> option.path();
            case SchemaList list -> entry.type() == ConfigEntry.EntryType.LIST_ITEM ? list.path() + "#" + entry.listIndex() : list.path();
            case SchemaGroup group -> group.path();
            default -> "";
        };
    }

    /** Scrolls from the top until the row is shown, and gives it. */
    private ConfigEntry row(String path) {
        // A large upward scroll returns to the top. Each step of -1 then moves down until the
        // row's main widget is visible, or its toggle when it has none. After 30 tries the test
        // fails.
        screen().mouseScrolled(0, 0, 0, 100);
        for (int i = 0; i < 30; i++) {
            ConfigEntry entry = screen().entries().stream().filter(e -> path(e).equals(path)).findFirst().orElseThrow();
            AbstractWidget shown = (AbstractWidget) (entry.mainWidget() != null ? entry.mainWidget() : entry.toggleButton());
            if (shown.visible) return entry;
            screen().mouseScrolled(0, 0, 0, -1);
        }
        throw new AssertionError(path + " never shown");
    }

    private void click(Object widget) {
        AbstractWidget w = (AbstractWidget) widget;
        // Clicks 2 px inside the widget's top-left corner so the point falls within its bounds.
        minecraft.gui.screen.mouseClicked(new MouseButtonEvent(w.getX() + 2, w.getY() + 2, 0), false);
    }

    private void click(String label) {
        click(minecraft.gui.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow());
    }

    private void type(String text) {
        for (char c : text.toCharArray()) minecraft.gui.screen.charTyped(new CharacterEvent(c));
    }

    private JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve("example.json"))).getAsJsonObject();
    }

    @Test
    void editAndSave() throws Exception {
        // Clicking the text field focuses it, so the characters typed next land there.
        click(row("exampleBoolean").mainWidget());
        click(row("exampleString").mainWidget());
        type("hello");
        click("Save");

        assertTrue(file().get("exampleBoolean").getAsBoolean());
        assertEquals("hello", file().get("exampleString").getAsString());
        // Only the two edited keys appear in the close event's changed map, in this order.
        assertEquals(List.of("exampleBoolean", "exampleString"), List.copyOf(closed.getFirst().keySet()));
        assertSame(parent, minecraft.gui.screen);
    }

    @Test
    void restartOptionsLeadToTheirPrompts() {
        // Saving a change to this option shows the restart prompt instead of returning to the
        // parent.
        click(row("exampleRestartGame").mainWidget());
        click("Save");
        assertInstanceOf(RestartPromptScreen.class, minecraft.gui.screen);
        click("Exit Game");
        assertTrue(minecraft.stopped);

        // Rebuilds a fresh screen in the middle of the test to try the world-restart path.
        openScreen();
        click(row("exampleRestartWorld").mainWidget());
        click("Save");
        click("Quit World");
        assertTrue(minecraft.leftWorld);
    }

    @Test
    void cancelWithChangesAsksAndDiscardPutsValuesBack() throws Exception {
        String before = Files.readString(configDir.resolve("example.json"));
        click(row("exampleBoolean").mainWidget());
        // Escape with an unsaved change opens the discard prompt rather than closing.
        minecraft.gui.screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        assertInstanceOf(ConfirmDiscardScreen.class, minecraft.gui.screen);

        // Cancel on the prompt returns to the same edit: the boolean still shows Enabled and no
        // new open event fires.
        click("Cancel");
        assertEquals("Enabled", ((AbstractWidget) row("exampleBoolean").mainWidget()).getMessage().getString());
        assertEquals(0, opened, "returning does not open the screen again");

        // The config screen's own Cancel asks again. Discard then restores false, leaves the file
        // unchanged, reports an empty changed map and returns to the parent.
        click("Cancel");
        click("Discard");
        assertFalse(config.exampleBoolean());
        assertEquals(before, Files.readString(configDir.resolve("example.json")));
        assertTrue(closed.getFirst().isEmpty());
        assertSame(parent, minecraft.gui.screen);
    }

    @Test
    void resetSetsTheDefaultAndGoesInactive() {
        click(row("exampleNewEntryString").mainWidget());
        type("!");
        // A value that differs from the default makes reset active. After resetting to example
        // String, reset goes inactive.
        AbstractWidget reset = (AbstractWidget) row("exampleNewEntryString").resetButton();
        assertTrue(reset.active);
        click(reset);
        assertEquals("example String", config.exampleNewEntryString());
        assertFalse(((AbstractWidget) row("exampleNewEntryString").resetButton()).active);
    }

    @Test
    void groupOpensAndCloses() {
        int rows = screen().entries().size();
        click(row("exampleSectionedGroup").toggleButton());
        // Opening the group adds three rows, and groupedInt among them names the group as its
        // parent context.
        assertEquals(rows + 3, screen().entries().size());
        assertEquals("exampleSectionedGroup", row("exampleSectionedGroup.groupedInt").parentContext().path());
        click(row("exampleSectionedGroup").toggleButton());
        assertEquals(rows, screen().entries().size());
    }

    @Test
    void listItemIsAddedEditedAndRemoved() {
        click(row("exampleList").toggleButton());
        // Typing new into the row at index 2 and removing item 0 with its toggle leaves string2
        // and new.
        click(row("exampleList#2").mainWidget());
        type("new");
        click(row("exampleList#0").toggleButton());
        assertEquals(List.of("string2", "new"), config.exampleList());
    }

    @Test
    void enumWrapsAfterTheLastConstant() {
        // Four clicks come back to OPTION_1 and a fifth gives OPTION_2, so cycling goes from the
        // last constant back to the first.
        for (int i = 0; i < 4; i++) click(row("exampleEnum").mainWidget());
        assertEquals(ExampleConfig.exampleEnumOptions.OPTION_1, config.exampleEnum());
        click(row("exampleEnum").mainWidget());
        assertEquals(ExampleConfig.exampleEnumOptions.OPTION_2, config.exampleEnum());
    }

    @Test
    void colourPickerConfirmSetsTheColour() {
        // The colour row's toggle opens the picker popup over the screen.
        click(row("exampleColour").toggleButton());
        // The 340x300 picker centred on 427x240 has its hex box at 238, 200 and Confirm at 218, 230.
        minecraft.gui.screen.mouseClicked(new MouseButtonEvent(240, 205, 0), false);
        // Seven backspaces empty the hex box before the new value is typed.
        for (int i = 0; i < 7; i++) minecraft.gui.screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE));
        type("#00FF00");
        // 220, 235 lies inside Confirm, which starts at 218, 230.
        minecraft.gui.screen.mouseClicked(new MouseButtonEvent(220, 235, 0), false);
        assertEquals(new ConfigColor(0, 255, 0), config.exampleColour());
    }

    @Test
    void scrollingReachesTheLastRow() {
        // The last row starts below the visible area, and thirty steps down bring it into view.
        ConfigEntry last = screen().entries().getLast();
        assertFalse(((AbstractWidget) last.mainWidget()).visible);
        for (int i = 0; i < 30; i++) screen().mouseScrolled(0, 0, 0, -1);
        assertTrue(((AbstractWidget) screen().entries().getLast().mainWidget()).visible);
    }
}
