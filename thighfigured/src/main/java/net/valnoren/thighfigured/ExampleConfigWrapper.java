/*
 * Persists the ExampleConfig fields to a pretty-printed example.json in the Fabric config
 * directory and describes them as a list of schema nodes for a settings screen. Construction loads
 * first and then registers the instance with ConfigRegistry. The schema getters and setters, save,
 * load and the public accessors all act on the one ExampleConfig in data, so an edit made through
 * any of them is what the next save writes. Two fields are clamped to their ranges on load and
 * before every save.
 */
package net.valnoren.thighfigured;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.ConfigRegistry;
import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;
import net.valnoren.thighfigured.config.schema.SchemaSection;
import net.fabricmc.loader.api.FabricLoader;

public class ExampleConfigWrapper implements GeneratedConfig {

    /**
     * Pretty printing shapes the file written by save; the same instance parses the file in load.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Final, so only its fields ever change and the lambdas captured by schema() stay bound to the
     * current values across later loads.
     */
    private final ExampleConfig data = new ExampleConfig();

    /**
     * load() runs before register, so the registry receives an instance whose fields already hold
     * the file's values, or the defaults just written when no file existed.
     */
    public ExampleConfigWrapper() {
        load();
        ConfigRegistry.register(this);
    }


    @Override public String modId()              { return "thighfigured"; }
    @Override public String registryModId()      { return "thighfigured"; }
    @Override public String fileName()          { return "example"; }
    @Override public String titleTranslationKey(){ return "text.config.thighfigured.title"; }
    @Override public String titleFallback()      { return "Example"; }
    @Override public int accentColor()          { return 5780136; }
    
    /**
     * Builds a new node list on each call, in field declaration order, with a section node placed
     * before the group that opens each section. Default suppliers read a fresh ExampleConfig, so
     * they return initializer values whatever data holds, while the getter and setter lambdas read
     * and write data directly.
     */
    @Override
    public List<SchemaNode> schema() {
        ExampleConfig defaults = new ExampleConfig();
        List<SchemaNode> nodes = new ArrayList<>();
        // Each setter casts its Object argument to the boxed field type, so a value of another
        // type throws ClassCastException, and a null throws NullPointerException on unboxing for
        // primitive fields.
        nodes.add(new SchemaOption("exampleRestartGame", "text.config.thighfigured.exampleRestartGame", "Example Restart Game", "text.config.thighfigured.exampleRestartGame.tooltip", () -> data.exampleRestartGame, v -> data.exampleRestartGame = (Boolean)v, () -> defaults.exampleRestartGame, null, null, RestartType.GAME));
        nodes.add(new SchemaOption("exampleRestartWorld", "text.config.thighfigured.exampleRestartWorld", "Example Restart World", "text.config.thighfigured.exampleRestartWorld.tooltip", () -> data.exampleRestartWorld, v -> data.exampleRestartWorld = (Boolean)v, () -> defaults.exampleRestartWorld, null, null, RestartType.WORLD));
        nodes.add(new SchemaOption("exampleBoolean", "text.config.thighfigured.exampleBoolean", "Example Boolean", "text.config.thighfigured.exampleBoolean.tooltip", () -> data.exampleBoolean, v -> data.exampleBoolean = (Boolean)v, () -> defaults.exampleBoolean, null, null, RestartType.NONE));
        // Among the SchemaOption nodes only this one and exampleFloat carry bounds, matching the
        // two fields annotated @Ranged; the rest pass null for both.
        nodes.add(new SchemaOption("exampleInt", "text.config.thighfigured.exampleInt", "Example Int", "text.config.thighfigured.exampleInt.tooltip", () -> data.exampleInt, v -> data.exampleInt = (Integer)v, () -> defaults.exampleInt, Double.MIN_VALUE, 10.0, RestartType.NONE));
        nodes.add(new SchemaOption("exampleDouble", "text.config.thighfigured.exampleDouble", "Example Double", "text.config.thighfigured.exampleDouble.tooltip", () -> data.exampleDouble, v -> data.exampleDouble = (Double)v, () -> defaults.exampleDouble, null, null, RestartType.NONE));
        nodes.add(new SchemaOption("exampleFloat", "text.config.thighfigured.exampleFloat", "Example Float", "text.config.thighfigured.exampleFloat.tooltip", () -> data.exampleFloat, v -> data.exampleFloat = (Float)v, () -> defaults.exampleFloat, 3.0, 100.0, RestartType.NONE));
        nodes.add(new SchemaOption("exampleString", "text.config.thighfigured.exampleString", "Example String", "text.config.thighfigured.exampleString.tooltip", () -> data.exampleString, v -> data.exampleString = (String)v, () -> defaults.exampleString, null, null, RestartType.NONE));
        // The raw cast exposes data.exampleList itself as List<Object>, not a copy, so anything
        // that modifies the supplied list changes the live list in place, which would throw on the
        // immutable List.of initializer; load() swaps in an ArrayList first.
        nodes.add(new SchemaList("exampleList", "text.config.thighfigured.exampleList", "Example List", "text.config.thighfigured.exampleList.tooltip", () -> (List<Object>) (List) data.exampleList, () -> "", null, null, () -> (List<Object>) (List) defaults.exampleList, RestartType.NONE));
        // A section is added as its own node in the flat list rather than wrapping the nodes after
        // it.
        nodes.add(new SchemaSection("Example Section 1"));
        // Child ids are dotted paths from the group field to the member, and each child's lambdas
        // go through data.exampleSectionedGroup, the same object the group accessor returns.
        nodes.add(new SchemaGroup("exampleSectionedGroup", "text.config.thighfigured.exampleSectionedGroup", "Example Sectioned Group", "text.config.thighfigured.exampleSectionedGroup.tooltip", false, List.of(
                new SchemaOption("exampleSectionedGroup.groupedInt", "text.config.thighfigured.exampleSectionedGroup.groupedInt", "Grouped Int", "text.config.thighfigured.exampleSectionedGroup.groupedInt.tooltip", () -> data.exampleSectionedGroup.groupedInt, v -> data.exampleSectionedGroup.groupedInt = (Integer)v, () -> defaults.exampleSectionedGroup.groupedInt, null, null, RestartType.NONE),
                new SchemaOption("exampleSectionedGroup.groupedBoolean", "text.config.thighfigured.exampleSectionedGroup.groupedBoolean", "Grouped Boolean", "text.config.thighfigured.exampleSectionedGroup.groupedBoolean.tooltip", () -> data.exampleSectionedGroup.groupedBoolean, v -> data.exampleSectionedGroup.groupedBoolean = (Boolean)v, () -> defaults.exampleSectionedGroup.groupedBoolean, null, null, RestartType.NONE),
                new SchemaOption("exampleSectionedGroup.groupedFloat", "text.config.thighfigured.exampleSectionedGroup.groupedFloat", "Grouped Float", "text.config.thighfigured.exampleSectionedGroup.groupedFloat.tooltip", () -> data.exampleSectionedGroup.groupedFloat, v -> data.exampleSectionedGroup.groupedFloat = (Float)v, () -> defaults.exampleSectionedGroup.groupedFloat, null, null, RestartType.NONE)
        )));
        nodes.add(new SchemaOption("exampleSectionedBoolean", "text.config.thighfigured.exampleSectionedBoolean", "Example Sectioned Boolean", "text.config.thighfigured.exampleSectionedBoolean.tooltip", () -> data.exampleSectionedBoolean, v -> data.exampleSectionedBoolean = (Boolean)v, () -> defaults.exampleSectionedBoolean, null, null, RestartType.NONE));
        nodes.add(new SchemaOption("exampleColour", "text.config.thighfigured.exampleColour", "Example Colour", "text.config.thighfigured.exampleColour.tooltip", () -> data.exampleColour, v -> data.exampleColour = (ConfigColor)v, () -> defaults.exampleColour, null, null, RestartType.NONE));
        nodes.add(new SchemaOption("exampleEnum", "text.config.thighfigured.exampleEnum", "Example Enum", "text.config.thighfigured.exampleEnum.tooltip", () -> data.exampleEnum, v -> data.exampleEnum = (ExampleConfig.exampleEnumOptions)v, () -> defaults.exampleEnum, null, null, RestartType.NONE));
        nodes.add(new SchemaSection("Example Section 2"));
        // Built like the first group but bound to data.exampleSectionedGrouped2, so the two groups
        // share a member type yet hold separate values.
        nodes.add(new SchemaGroup("exampleSectionedGrouped2", "text.config.thighfigured.exampleSectionedGrouped2", "Example Sectioned Grouped2", "text.config.thighfigured.exampleSectionedGrouped2.tooltip", false, List.of(
                new SchemaOption("exampleSectionedGrouped2.groupedInt", "text.config.thighfigured.exampleSectionedGrouped2.groupedInt", "Grouped Int", "text.config.thighfigured.exampleSectionedGrouped2.groupedInt.tooltip", () -> data.exampleSectionedGrouped2.groupedInt, v -> data.exampleSectionedGrouped2.groupedInt = (Integer)v, () -> defaults.exampleSectionedGrouped2.groupedInt, null, null, RestartType.NONE),
                new SchemaOption("exampleSectionedGrouped2.groupedBoolean", "text.config.thighfigured.exampleSectionedGrouped2.groupedBoolean", "Grouped Boolean", "text.config.thighfigured.exampleSectionedGrouped2.groupedBoolean.tooltip", () -> data.exampleSectionedGrouped2.groupedBoolean, v -> data.exampleSectionedGrouped2.groupedBoolean = (Boolean)v, () -> defaults.exampleSectionedGrouped2.groupedBoolean, null, null, RestartType.NONE),
                new SchemaOption("exampleSectionedGrouped2.groupedFloat", "text.config.thighfigured.exampleSectionedGrouped2.groupedFloat", "Grouped Float", "text.config.thighfigured.exampleSectionedGrouped2.groupedFloat.tooltip", () -> data.exampleSectionedGrouped2.groupedFloat, v -> data.exampleSectionedGrouped2.groupedFloat = (Float)v, () -> defaults.exampleSectionedGrouped2.groupedFloat, null, null, RestartType.NONE)
        )));
        nodes.add(new SchemaOption("exampleNewEntryInt", "text.config.thighfigured.exampleNewEntryInt", "Example New Entry Int", "text.config.thighfigured.exampleNewEntryInt.tooltip", () -> data.exampleNewEntryInt, v -> data.exampleNewEntryInt = (Integer)v, () -> defaults.exampleNewEntryInt, null, null, RestartType.NONE));
        nodes.add(new SchemaOption("exampleNewEntryString", "text.config.thighfigured.exampleNewEntryString", "Example New Entry String", "text.config.thighfigured.exampleNewEntryString.tooltip", () -> data.exampleNewEntryString, v -> data.exampleNewEntryString = (String)v, () -> defaults.exampleNewEntryString, null, null, RestartType.NONE));
        return nodes;
    }

    /**
     * Both values are widened to double so one comparison form serves both types. For exampleInt
     * only the upper bound takes effect: 15 becomes 10.0 and then 10, while -5 is kept.
     * exampleFloat is held to 3 through 100: 2.5 becomes 3.0 and 150 becomes 100.0. A NaN float
     * fails both comparisons and is kept as NaN.
     */
    private void clampValues() {
        double clamped_exampleInt = data.exampleInt;
        if (clamped_exampleInt < -Double.MAX_VALUE) clamped_exampleInt = -Double.MAX_VALUE;
        else if (clamped_exampleInt > 10.0) clamped_exampleInt = 10.0;
        data.exampleInt = (int) Math.round(clamped_exampleInt);

        double clamped_exampleFloat = data.exampleFloat;
        if (clamped_exampleFloat < 3.0) clamped_exampleFloat = 3.0;
        else if (clamped_exampleFloat > 100.0) clamped_exampleFloat = 100.0;
        data.exampleFloat = (float) clamped_exampleFloat;
    }

    @Override
    public void save() {
        // Clamping first keeps the written file free of out-of-range exampleInt or exampleFloat
        // values, and the clamped values stay in data even if the write later fails.
        clampValues();
        try {
            // Keys are the field names and the tree is built by hand, one property per field, so a
            // field added to ExampleConfig must also be added here and in load() to be persisted.
            JsonObject json = new JsonObject();
            json.addProperty("exampleRestartGame", data.exampleRestartGame);
            json.addProperty("exampleRestartWorld", data.exampleRestartWorld);
            json.addProperty("exampleBoolean", data.exampleBoolean);
            json.addProperty("exampleInt", data.exampleInt);
            json.addProperty("exampleDouble", data.exampleDouble);
            json.addProperty("exampleFloat", data.exampleFloat);
            json.addProperty("exampleString", data.exampleString);
            JsonArray json_exampleListArray = new JsonArray();
            // The list is written as a JSON array of its strings in order; an empty list gives an
            // empty array.
            for (var exampleListItem : data.exampleList) {
                json_exampleListArray.add(exampleListItem);
            }
            json.add("exampleList", json_exampleListArray);
            // Group fields become nested objects keyed by the member name alone, without the
            // dotted prefix the schema ids use.
            JsonObject json_exampleSectionedGroup = new JsonObject();
            json_exampleSectionedGroup.addProperty("groupedInt", data.exampleSectionedGroup.groupedInt);
            json_exampleSectionedGroup.addProperty("groupedBoolean", data.exampleSectionedGroup.groupedBoolean);
            json_exampleSectionedGroup.addProperty("groupedFloat", data.exampleSectionedGroup.groupedFloat);
            json.add("exampleSectionedGroup", json_exampleSectionedGroup);
            json.addProperty("exampleSectionedBoolean", data.exampleSectionedBoolean);
            // Colours are stored as the string from toHexString and read back through the
            // ConfigColor String constructor; enums are stored by name(), which load() turns back
            // with valueOf.
            json.addProperty("exampleColour", data.exampleColour.toHexString());
            json.addProperty("exampleEnum", data.exampleEnum.name());
            JsonObject json_exampleSectionedGrouped2 = new JsonObject();
            json_exampleSectionedGrouped2.addProperty("groupedInt", data.exampleSectionedGrouped2.groupedInt);
            json_exampleSectionedGrouped2.addProperty("groupedBoolean", data.exampleSectionedGrouped2.groupedBoolean);
            json_exampleSectionedGrouped2.addProperty("groupedFloat", data.exampleSectionedGrouped2.groupedFloat);
            json.add("exampleSectionedGrouped2", json_exampleSectionedGrouped2);
            json.addProperty("exampleNewEntryInt", data.exampleNewEntryInt);
            json.addProperty("exampleNewEntryString", data.exampleNewEntryString);
            // Resolves example.json in the loader's config directory; createDirectories makes that
            // directory when absent and does nothing when it exists.
            Path configPath = FabricLoader.getInstance().getConfigDir().resolve(fileName() + ".json");
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(json));
        } catch (IOException e) {
            // Only I/O failures are caught here; a RuntimeException thrown while building the JSON
            // is not caught in this method and reaches the caller.
            System.err.println("Failed to save config " + fileName() + ": " + e.getMessage());
        }
    }

    @Override
    public void load() {
        // Copies the list into a mutable ArrayList before anything else, so both the missing-file
        // path and a file without an exampleList key leave an editable list in data; when the file
        // has the key, the list is replaced by a new ArrayList anyway.
        data.exampleList = new ArrayList<>(data.exampleList);
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(fileName() + ".json");
        // With no file, save() writes the current values, which on first construction are the
        // initializer defaults after clamping, and nothing is read.
        if (!Files.exists(configPath)) {
            save();
            return;
        }
        try {
            String content = Files.readString(configPath);
            // Absent keys are skipped and keep whatever data already holds, so a file lacking some
            // key still loads the rest, and the write-back at the end adds that key.
            JsonObject json = GSON.fromJson(content, JsonObject.class);
            if (json.has("exampleRestartGame")) data.exampleRestartGame = json.get("exampleRestartGame").getAsBoolean();
            if (json.has("exampleRestartWorld")) data.exampleRestartWorld = json.get("exampleRestartWorld").getAsBoolean();
            if (json.has("exampleBoolean")) data.exampleBoolean = json.get("exampleBoolean").getAsBoolean();
            // Read as a double so the clamp sees the value before any int conversion: 7.6 rounds
            // to 8 and 12 clamps to 10.
            if (json.has("exampleInt")) {
                double clamped_exampleInt = json.get("exampleInt").getAsDouble();
                if (clamped_exampleInt < -Double.MAX_VALUE) clamped_exampleInt = -Double.MAX_VALUE;
                else if (clamped_exampleInt > 10.0) clamped_exampleInt = 10.0;
                data.exampleInt = (int) Math.round(clamped_exampleInt);
            }
            if (json.has("exampleDouble")) data.exampleDouble = json.get("exampleDouble").getAsDouble();
            // Same clamp as clampValues uses for exampleFloat, applied while reading: 0.5 becomes
            // 3.0 and 250 becomes 100.0.
            if (json.has("exampleFloat")) {
                double clamped_exampleFloat = json.get("exampleFloat").getAsDouble();
                if (clamped_exampleFloat < 3.0) clamped_exampleFloat = 3.0;
                else if (clamped_exampleFloat > 100.0) clamped_exampleFloat = 100.0;
                data.exampleFloat = (float) clamped_exampleFloat;
            }
            if (json.has("exampleString")) data.exampleString = json.get("exampleString").getAsString();
            // A present list replaces the whole current list; an element that is an object or
            // array cannot be read as a string, throws, and ends loading through the catch below.
            if (json.has("exampleList")) {
                List<String> exampleListLoaded = new ArrayList<>();
                for (JsonElement exampleListElement : json.getAsJsonArray("exampleList")) {
                    exampleListLoaded.add(exampleListElement.getAsString());
                }
                data.exampleList = exampleListLoaded;
            }
            // The isJsonObject check makes a group key holding any other JSON value skip the whole
            // group, leaving its members at their current values; members are read with getAsInt
            // and getAsFloat, without clamping.
            if (json.has("exampleSectionedGroup") && json.get("exampleSectionedGroup").isJsonObject()) {
                JsonObject json_exampleSectionedGroup = json.getAsJsonObject("exampleSectionedGroup");
                if (json_exampleSectionedGroup.has("groupedInt")) data.exampleSectionedGroup.groupedInt = json_exampleSectionedGroup.get("groupedInt").getAsInt();
                if (json_exampleSectionedGroup.has("groupedBoolean")) data.exampleSectionedGroup.groupedBoolean = json_exampleSectionedGroup.get("groupedBoolean").getAsBoolean();
                if (json_exampleSectionedGroup.has("groupedFloat")) data.exampleSectionedGroup.groupedFloat = json_exampleSectionedGroup.get("groupedFloat").getAsFloat();
            }
            if (json.has("exampleSectionedBoolean")) data.exampleSectionedBoolean = json.get("exampleSectionedBoolean").getAsBoolean();
            if (json.has("exampleColour")) data.exampleColour = new ConfigColor(json.get("exampleColour").getAsString());
            // valueOf matches the exact, case-sensitive constant name that save() writes.
            if (json.has("exampleEnum")) data.exampleEnum = ExampleConfig.exampleEnumOptions.valueOf(json.get("exampleEnum").getAsString());
            if (json.has("exampleSectionedGrouped2") && json.get("exampleSectionedGrouped2").isJsonObject()) {
                JsonObject json_exampleSectionedGrouped2 = json.getAsJsonObject("exampleSectionedGrouped2");
                if (json_exampleSectionedGrouped2.has("groupedInt")) data.exampleSectionedGrouped2.groupedInt = json_exampleSectionedGrouped2.get("groupedInt").getAsInt();
                if (json_exampleSectionedGrouped2.has("groupedBoolean")) data.exampleSectionedGrouped2.groupedBoolean = json_exampleSectionedGrouped2.get("groupedBoolean").getAsBoolean();
                if (json_exampleSectionedGrouped2.has("groupedFloat")) data.exampleSectionedGrouped2.groupedFloat = json_exampleSectionedGrouped2.get("groupedFloat").getAsFloat();
            }
            // Read with getAsInt and left without bounds, unlike exampleInt.
            if (json.has("exampleNewEntryInt")) data.exampleNewEntryInt = json.get("exampleNewEntryInt").getAsInt();
            if (json.has("exampleNewEntryString")) data.exampleNewEntryString = json.get("exampleNewEntryString").getAsString();
            // clampValues repeats the read-time clamps, and save() then rewrites the file in
            // pretty-printed form with every key present, filling keys the file lacked from
            // current values; save() clamps once more itself.
            clampValues();
            save();
        } catch (IOException | RuntimeException e) {
            // A file that cannot be read, is empty or not JSON, or holds a value of the wrong type
            // or an unknown enum name is reported and left as it is. Fields read before the failure
            // keep their file values, and the others keep their initializer values.
            System.err.println("Failed to load config " + fileName() + ": " + e.getMessage());
        }
    }

    /**
     * Accessors read and write data directly without clamping or saving; a value set here is
     * clamped and persisted only when save() runs, and the list getter returns the live list, not
     * a copy.
     */
    public boolean exampleRestartGame() { return data.exampleRestartGame; }
    public void exampleRestartGame(boolean v) { data.exampleRestartGame = v; }
    public boolean exampleRestartWorld() { return data.exampleRestartWorld; }
    public void exampleRestartWorld(boolean v) { data.exampleRestartWorld = v; }
    public boolean exampleBoolean() { return data.exampleBoolean; }
    public void exampleBoolean(boolean v) { data.exampleBoolean = v; }
    public int exampleInt() { return data.exampleInt; }
    public void exampleInt(int v) { data.exampleInt = v; }
    public double exampleDouble() { return data.exampleDouble; }
    public void exampleDouble(double v) { data.exampleDouble = v; }
    public float exampleFloat() { return data.exampleFloat; }
    public void exampleFloat(float v) { data.exampleFloat = v; }
    public String exampleString() { return data.exampleString; }
    public void exampleString(String v) { data.exampleString = v; }
    public List<String> exampleList() { return data.exampleList; }
    public void exampleList(List<String> v) { data.exampleList = v; }
    /**
     * Groups have only a getter; their members are changed in place on the returned object, which
     * is the same one the schema lambdas and save() use.
     */
    public ExampleConfig.exampleGroup exampleSectionedGroup() { return data.exampleSectionedGroup; }
    public boolean exampleSectionedBoolean() { return data.exampleSectionedBoolean; }
    public void exampleSectionedBoolean(boolean v) { data.exampleSectionedBoolean = v; }
    public ConfigColor exampleColour() { return data.exampleColour; }
    public void exampleColour(ConfigColor v) { data.exampleColour = v; }
    public ExampleConfig.exampleEnumOptions exampleEnum() { return data.exampleEnum; }
    public void exampleEnum(ExampleConfig.exampleEnumOptions v) { data.exampleEnum = v; }
    public ExampleConfig.exampleGroup exampleSectionedGrouped2() { return data.exampleSectionedGrouped2; }
    public int exampleNewEntryInt() { return data.exampleNewEntryInt; }
    public void exampleNewEntryInt(int v) { data.exampleNewEntryInt = v; }
    public String exampleNewEntryString() { return data.exampleNewEntryString; }
    public void exampleNewEntryString(String v) { data.exampleNewEntryString = v; }
}
