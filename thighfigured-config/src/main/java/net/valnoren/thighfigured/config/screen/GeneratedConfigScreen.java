/*
 * Builds one row per schema node by walking the node tree recursively, leaving out the children of
 * closed groups, and places each row's widgets from its row index and the scroll offset. Changes
 * that move rows call rebuild, which reruns init and makes every widget anew from the current
 * values: toggling a group, adding, removing or resetting list items, resetting an option,
 * scrolling and closing the colour picker. The values at construction form a snapshot that save,
 * discard and onClose compare against to find changes, fire ConfigScreenEvents and pick the next
 * screen. While the colour picker is open it receives all mouse and key input.
 */
package net.valnoren.thighfigured.config.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.ConfigEntry;
import net.valnoren.thighfigured.config.ConfigEntry.EntryType;
import net.valnoren.thighfigured.config.ConfigEntry.ParentContext;
import net.valnoren.thighfigured.config.ConfigScreenEvents;
import net.valnoren.thighfigured.config.ConfigWidgetFactory;
import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.RangedSlider;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;
import net.valnoren.thighfigured.config.schema.SchemaSection;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * The config screen of one GeneratedConfig: a row per ConfigEntry in schema() order, with Save and
 * Cancel. Values are edited in place through the schema's setters; Cancel puts back the values from
 * opening.
 */
public class GeneratedConfigScreen extends Screen {
    /**
     * Rows start 30 pixels below the top, each takes 24, and the last 40 pixels hold Save and
     * Cancel; rowY, shown, mouseScrolled and init all derive positions from these three.
     */
    private static final int TOP = 30;
    private static final int ROW_HEIGHT = 24;
    private static final int BOTTOM = 40;

    private final Screen parent;
    private final GeneratedConfig config;
    private final List<SchemaNode> schema;
    /**
     * Taken once in the constructor and never changed; the diff in save, the restore in discard
     * and the check in onClose all compare against it.
     */
    private final Map<String, Object> valuesAtOpening;
    /**
     * Keyed by group path; it outlives rebuilds, because init clears only the entries and widgets,
     * so a group keeps its open state while the screen stays open.
     */
    private final Map<String, Boolean> openGroups = new HashMap<>();
    /**
     * One entry per built row, in drawing order; an entry's index is its row number for rowY.
     */
    private final List<ConfigEntry> entries = new ArrayList<>();
    private int scroll;
    /**
     * Non-null while the popup is open; the input handlers below then send everything to it.
     */
    private ColorPickerPopup colorPicker;

    public GeneratedConfigScreen(Screen parent, GeneratedConfig config) {
        super(Component.literal(ConfigWidgetFactory.displayName(config.titleTranslationKey(), config.titleFallback())));
        this.parent = parent;
        this.config = config;
        this.schema = config.schema();
        // currentValues builds a new map, with new list copies, on each call, so the map given to
        // listeners is separate from the snapshot.
        this.valuesAtOpening = currentValues();
        ConfigScreenEvents.fireOpened(config, currentValues());
    }

    public List<ConfigEntry> entries() {
        return entries;
    }

    @Override
    protected void init() {
        // Screen.init has already cleared the widgets; a null parent context marks top-level rows,
        // which depth indents by 0.
        entries.clear();
        addRows(schema, null);
        // For a height of 240 the buttons sit at y 210, 10 pixels into the bottom band.
        int buttonY = height - BOTTOM + 10;
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(width / 2 - 105, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 + 5, buttonY, 100, 20).build());
    }

    /**
     * Needed whenever rows are added, removed or moved, because each widget's position and
     * visibility are fixed when it is made.
     */
    private void rebuild() {
        init(minecraft, width, height);
    }

    private void addRows(List<SchemaNode> nodes, ParentContext parentContext) {
        for (SchemaNode node : nodes) {
            // Taken before this node's entry is added, so it is the y of the node's own row; a
            // group's children get the rows after its header.
            int y = rowY(entries.size());
            switch (node) {
                case SchemaSection section ->
                        entries.add(new ConfigEntry(EntryType.SECTION_HEADER, section, null, -1, parentContext, null, null, null));
                case SchemaGroup group -> {
                    // The first build stores expandedByDefault, so later rebuilds keep what the
                    // user toggled.
                    boolean open = openGroups.computeIfAbsent(group.path(), path -> group.expandedByDefault());
                    Button toggle = widget(Button.builder(Component.literal(open ? "-" : "+"), b -> {
                        // open is the state captured when this button was built; since every click
                        // rebuilds, that capture is current at click time. Example: an open group
                        // stores false and its children vanish on the rebuild.
                        openGroups.put(group.path(), !open);
                        rebuild();
                    }).bounds(toggleX(), y, 20, 20).build());
                    entries.add(new ConfigEntry(EntryType.GROUP_HEADER, group, null, -1, parentContext, null, toggle, null));
                    if (open) {
                        addRows(group.children(), new ParentContext(group.path(), group.translationKey(), group.fallbackName()));
                    }
                }
                case SchemaList list -> addListRows(list, parentContext, y);
                case SchemaOption option -> entries.add(optionRow(option, parentContext, y));
            }
        }
    }

    private void addListRows(SchemaList list, ParentContext parentContext, int y) {
        // The live list from the getter: add, remove and reset change it in place, which is why
        // currentValues copies lists.
        List<Object> items = list.getter().get();
        Button add = widget(Button.builder(Component.literal("+"), b -> {
            items.add(list.newItemSupplier().get());
            rebuild();
        }).bounds(toggleX(), y, 20, 20).build());
        Button reset = widget(Button.builder(Component.literal("Reset"), b -> {
            items.clear();
            items.addAll(list.defaultGetter().get());
            rebuild();
        }).bounds(resetX(), y, 50, 20).build());
        // Enabled only while the list differs from its default element by element, as List.equals
        // compares.
        reset.active = !items.equals(list.defaultGetter().get());
        entries.add(new ConfigEntry(EntryType.LIST_HEADER, list, null, -1, parentContext, null, add, reset));

        for (int i = 0; i < items.size(); i++) {
            // Each rebuild renumbers the rows, so the captured index always names this row's item
            // when its box or button acts.
            int index = i;
            int itemY = rowY(entries.size());
            Consumer<Object> setter = value -> items.set(index, value);
            Runnable changed = () -> reset.active = !items.equals(list.defaultGetter().get());
            Object item = items.get(i);
            AbstractWidget box;
            // Both bounds set gives a numeric box; otherwise a ConfigColor item gets a colour box
            // and anything else a plain box, which parses text by the item's type.
            if (list.min() != null && list.max() != null) {
                box = ConfigWidgetFactory.createNumericEditBox(font, setter, list.min(), list.max(), item, widgetX(), itemY, 150, 20, changed);
            } else if (item instanceof ConfigColor color) {
                box = ConfigWidgetFactory.createColorEditBox(font, setter, color, widgetX(), itemY, 150, 20, changed);
            } else {
                box = ConfigWidgetFactory.createPlainEditBox(font, setter, item, widgetX(), itemY, 150, 20, changed);
            }
            Button remove = widget(Button.builder(Component.literal("x"), b -> {
                // index is an int, so this is List.remove(int) and removes by position, not an
                // equal element.
                items.remove(index);
                rebuild();
            }).bounds(toggleX(), itemY, 20, 20).build());
            entries.add(new ConfigEntry(EntryType.LIST_ITEM, list, list, index, parentContext, widget(box), remove, null));
        }
    }

    private ConfigEntry optionRow(SchemaOption option, ParentContext parentContext, int y) {
        Object value = option.getter().get();
        Button reset = Button.builder(Component.literal("Reset"), b -> {
            option.setter().accept(option.defaultGetter().get());
            rebuild();
        }).bounds(resetX(), y, 50, 20).build();
        // changed repeats this check after each edit, so the button follows edits without a
        // rebuild.
        reset.active = !ConfigWidgetFactory.isValueDefault(option);
        Runnable changed = () -> reset.active = !ConfigWidgetFactory.isValueDefault(option);

        AbstractWidget widget;
        Button pickerButton = null;
        // The editor is picked from the runtime type of the current value.
        if (value instanceof Boolean || value instanceof Enum<?>) {
            widget = Button.builder(Component.literal(ConfigWidgetFactory.formatValue(value)), b -> {
                // The getter is read again because value was captured when the row was built and
                // is stale after the first click; for example false becomes true, then true
                // becomes false.
                option.setter().accept(next(option.getter().get()));
                b.setMessage(Component.literal(ConfigWidgetFactory.formatValue(option.getter().get())));
                changed.run();
            }).bounds(widgetX(), y, 150, 20).build();
        } else if (value instanceof ConfigColor color) {
            widget = ConfigWidgetFactory.createColorEditBox(font, option.setter(), color, widgetX(), y, 150, 20, changed);
            // The popup gets the colour as it is at click time and the option's setter; its close
            // callback clears colorPicker and rebuilds, so the edit box then shows the current
            // colour.
            pickerButton = widget(Button.builder(Component.literal("..."), b ->
                    colorPicker = new ColorPickerPopup(width, height, font, (ConfigColor) option.getter().get(),
                            option.setter()::accept, () -> {
                                colorPicker = null;
                                rebuild();
                            })).bounds(toggleX(), y, 20, 20).build());
        } else if (option.min() != null && option.max() != null && ConfigWidgetFactory.isNumeric(value)) {
            widget = new RangedSlider(widgetX(), y, 150, 20, value, option.min(), option.max(), v -> {
                option.setter().accept(v);
                changed.run();
            });
        } else {
            // A null value, such as an unset String, is edited as text.
            widget = ConfigWidgetFactory.createPlainEditBox(font, option.setter(), value == null ? "" : value,
                    widgetX(), y, 150, 20, changed);
        }
        return new ConfigEntry(EntryType.OPTION, option, null, -1, parentContext, widget(widget), pickerButton, widget(reset));
    }

    /** true and false swap; an enum moves to its next constant, after the last back to the first. */
    private static Object next(Object value) {
        if (value instanceof Boolean b) return !b;
        Enum<?> constant = (Enum<?>) value;
        Object[] constants = constant.getDeclaringClass().getEnumConstants();
        return constants[(constant.ordinal() + 1) % constants.length];
    }

    /** Adds the widget, shown only while its row lies between the title and the Save and Cancel buttons. */
    private <T extends AbstractWidget> T widget(T widget) {
        widget.visible = shown(widget.getY(), widget.getHeight());
        return addRenderableWidget(widget);
    }

    private int rowY(int row) {
        // Example: row 3 with scroll 24 gives 30 + 72 - 24 = 78.
        return TOP + row * ROW_HEIGHT - scroll;
    }

    private boolean shown(int y, int rowHeight) {
        // Example: for height 240 a 20-pixel row shows when its y lies between 30 and 180.
        return y >= TOP && y + rowHeight <= height - BOTTOM;
    }

    /**
     * The three x positions count from the right edge: the 150-wide editor ends at width - 90, the
     * 20-wide toggle, add, remove or picker button spans width - 86 to width - 66, and the 50-wide
     * reset button ends 10 pixels from the edge.
     */
    private int widgetX() {
        return width - 240;
    }

    private int toggleX() {
        return width - 86;
    }

    private int resetX() {
        return width - 60;
    }

    /** Path to value of every option and list, lists copied. */
    private Map<String, Object> currentValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        forEachValueNode(schema, node -> {
            // Lists are copied because their getter hands out the live list that edits change in
            // place; without the copy the snapshot would follow the edits and save would find no
            // change.
            if (node instanceof SchemaOption option) values.put(option.path(), option.getter().get());
            if (node instanceof SchemaList list) values.put(list.path(), new ArrayList<>(list.getter().get()));
        });
        return values;
    }

    /**
     * Descends into every group, open or closed, and gives every other node, sections included, to
     * the action, so values in closed groups are compared and restored too.
     */
    private static void forEachValueNode(List<SchemaNode> nodes, Consumer<SchemaNode> action) {
        for (SchemaNode node : nodes) {
            if (node instanceof SchemaGroup group) forEachValueNode(group.children(), action);
            else action.accept(node);
        }
    }

    private void save() {
        // The config is saved before the diff, the event and the choice of screen.
        config.save();
        Map<String, Object> now = currentValues();
        Map<String, Object[]> changed = new LinkedHashMap<>();
        now.forEach((path, value) -> {
            // Each change maps the path to {old, new}; Objects.equals covers null values, and
            // lists compare element by element.
            if (!Objects.equals(valuesAtOpening.get(path), value)) changed.put(path, new Object[] {valuesAtOpening.get(path), value});
        });
        ConfigScreenEvents.fireClosed(config, valuesAtOpening, now, changed);

        // The most that any changed option or list asks for: GAME over WORLD over NONE.
        RestartType[] restart = {RestartType.NONE};
        forEachValueNode(schema, node -> {
            RestartType type = switch (node) {
                case SchemaOption option when changed.containsKey(option.path()) -> option.restartType();
                case SchemaList list when changed.containsKey(list.path()) -> list.restartType();
                default -> RestartType.NONE;
            };
            if (type.compareTo(restart[0]) > 0) restart[0] = type;
        });
        switch (restart[0]) {
            // The prompt gets the parent and the action to run: stopping the game for GAME,
            // disconnecting for WORLD.
            case GAME -> minecraft.gui.setScreen(new RestartPromptScreen(parent, true, minecraft::stop));
            case WORLD -> minecraft.gui.setScreen(new RestartPromptScreen(parent, false, minecraft::disconnect));
            case NONE -> minecraft.gui.setScreen(parent);
        }
    }

    private void discard() {
        forEachValueNode(schema, node -> {
            if (node instanceof SchemaOption option) option.setter().accept(valuesAtOpening.get(option.path()));
            if (node instanceof SchemaList list) {
                // Lists are emptied and refilled in place rather than replaced, since the schema
                // gives lists only a getter; the copy kept in the snapshot is what makes this
                // possible.
                list.getter().get().clear();
                list.getter().get().addAll((List<?>) valuesAtOpening.get(list.path()));
            }
        });
        // An empty change map, since every value has just been put back.
        ConfigScreenEvents.fireClosed(config, valuesAtOpening, currentValues(), new LinkedHashMap<>());
        minecraft.gui.setScreen(parent);
    }

    /** Cancel and Escape: with unsaved changes, asks whether to save or discard them. */
    @Override
    public void onClose() {
        Map<String, Object> now = currentValues();
        // Map.equals compares path by path, lists by their elements; any difference leads to the
        // confirm screen, which is given save and discard to call.
        if (!now.equals(valuesAtOpening)) {
            minecraft.gui.setScreen(new ConfirmDiscardScreen(this, this::save, this::discard));
        } else {
            ConfigScreenEvents.fireClosed(config, valuesAtOpening, now, new LinkedHashMap<>());
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean mouseClicked(@NotNull MouseButtonEvent event, boolean doubleClick) {
        // While the popup is open it takes every click, even outside itself, and the rows get
        // none.
        if (colorPicker != null) return colorPicker.mouseClicked(event, doubleClick);
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(@NotNull MouseButtonEvent event, double dragX, double dragY) {
        if (colorPicker != null) return colorPicker.mouseDragged(event);
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(@NotNull MouseButtonEvent event) {
        if (colorPicker != null) return colorPicker.mouseReleased();
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(@NotNull KeyEvent event) {
        if (colorPicker != null) return colorPicker.keyPressed(event);
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(@NotNull CharacterEvent event) {
        if (colorPicker != null) return colorPicker.charTyped(event);
        return super.charTyped(event);
    }

    /** The wheel scrolls the rows while they do not all fit. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (colorPicker != null) return true;
        // How far the rows overflow the visible band; for example 20 entries at height 240 give
        // 480 - 170 = 310. One wheel notch up (scrollY 1) lowers scroll by 24, clamped to 0..310,
        // then rebuild moves the widgets.
        int maxScroll = Math.max(0, entries.size() * ROW_HEIGHT - (height - BOTTOM - TOP));
        scroll = Math.clamp(scroll - (int) (scrollY * ROW_HEIGHT), 0, maxScroll);
        rebuild();
        return true;
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn in order: background, labels, the widgets through super, then the popup last so it
        // lies over everything.
        graphics.fill(0, 0, width, height, 0xFF202020);
        // OR-ing 0xFF000000 forces full alpha, so an accent colour without alpha bits still draws
        // opaque.
        graphics.centeredText(font, title.getString(), width / 2, 10, 0xFF000000 | config.accentColor());
        for (int i = 0; i < entries.size(); i++) {
            int y = rowY(i);
            // Uses the same shown test as widget(), with the 20-pixel widget height, so labels and
            // widgets appear and vanish together.
            if (!shown(y, 20)) continue;
            graphics.text(font, label(entries.get(i)), 10 + depth(entries.get(i)) * 10, y + 6,
                    entries.get(i).type() == EntryType.SECTION_HEADER ? 0xFF000000 | config.accentColor() : 0xFFFFFFFF, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (colorPicker != null) colorPicker.render(graphics, width, height, mouseX, mouseY, partialTick);
    }

    private static String label(ConfigEntry entry) {
        return switch (entry.node()) {
            case SchemaSection section -> section.name();
            case SchemaGroup group -> ConfigWidgetFactory.displayName(group.translationKey(), group.fallbackName());
            // List items are numbered from 1: index 0 shows as #1.
            case SchemaList list -> entry.type() == EntryType.LIST_ITEM
                    ? "#" + (entry.listIndex() + 1)
                    : ConfigWidgetFactory.displayName(list.translationKey(), list.fallbackName());
            case SchemaOption option -> ConfigWidgetFactory.displayName(option.translationKey(), option.fallbackName());
        };
    }

    private static int depth(ConfigEntry entry) {
        int depth = entry.type() == EntryType.LIST_ITEM ? 1 : 0;
        // Example: an item of a list whose parent path is a.b has depth 1 + 2 = 3, so its label
        // starts at x 40.
        return entry.parentContext() == null ? depth : depth + entry.parentContext().path().split("\\.").length;
    }
}
