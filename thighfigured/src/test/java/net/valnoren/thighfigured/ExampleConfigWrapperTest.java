/*
 * Tests the example config wrapper against a real example.json in a temporary folder. Each
 * constructor call reads the file, clamps or fills in values and writes the result back. A file it
 * cannot read is left as it is, and the defaults are kept.
 */
package net.valnoren.thighfigured;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.valnoren.thighfigured.config.ConfigRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleConfigWrapperTest {
    @TempDir
    Path configDir;

    @BeforeEach
    void pointConfigDirAtTemp() {
        // The wrapper finds its folder through this property, so each test reads and writes only
        // its own temp folder.
        System.setProperty("fabric.configDir", configDir.toString());
    }

    private JsonObject file() throws IOException {
        // Parses the file anew on each call, so assertions see what is on disk at that moment.
        return JsonParser.parseString(Files.readString(configDir.resolve("example.json"))).getAsJsonObject();
    }

    @Test
    void firstRunWritesDefaultsAndRegisters() throws IOException {
        ExampleConfigWrapper config = new ExampleConfigWrapper();
        assertEquals(3.0, file().get("exampleFloat").getAsDouble());
        assertEquals(22, file().get("exampleNewEntryInt").getAsInt());
        assertSame(config, ConfigRegistry.getAll().get("thighfigured"));
    }

    @Test
    void outOfRangeValuesLoadClampedAndAreWrittenBack() throws IOException {
        Files.writeString(configDir.resolve("example.json"), "{\"exampleFloat\": 250, \"exampleInt\": 7.6}");
        ExampleConfigWrapper config = new ExampleConfigWrapper();
        // 250 is held at the maximum of 100, and 7.6 rounds up to 8 rather than being cut to 7.
        assertEquals(100.0f, config.exampleFloat());
        assertEquals(8, config.exampleInt());
        assertEquals(100.0, file().get("exampleFloat").getAsDouble());
        assertEquals(8, file().get("exampleInt").getAsInt());
        assertTrue(file().has("exampleNewEntryString"), "a key missing from the file is added");
    }

    @Test
    void groupKeyThatIsNotAnObjectLeavesTheGroup() throws IOException {
        Files.writeString(configDir.resolve("example.json"),
                "{\"exampleSectionedGroup\": 5, \"exampleSectionedGrouped2\": {\"groupedInt\": 4}}");
        ExampleConfigWrapper config = new ExampleConfigWrapper();
        // A number where an object belongs leaves that group at its default of 0. The sibling
        // group still loads 4, and the file gets an object back for the bad key.
        assertEquals(0, config.exampleSectionedGroup().groupedInt);
        assertEquals(4, config.exampleSectionedGrouped2().groupedInt);
        assertTrue(file().get("exampleSectionedGroup").isJsonObject());
    }

    @Test
    void negativeIntUnderTheMaxIsKept() {
        ExampleConfigWrapper config = new ExampleConfigWrapper();
        config.exampleInt(-3);
        config.save();
        // A fresh wrapper reads -3 from the saved file, so the value survives both save and load.
        assertEquals(-3, new ExampleConfigWrapper().exampleInt());
    }

    @Test
    void brokenFileIsReportedAndLeftAsItIs() throws IOException {
        // Empty text, cut-off JSON, a string for an int and an unknown enum name each keep
        // exampleInt at 0 and leave the file's text unchanged.
        for (String content : List.of("", "{\"exampleInt\": ", "{\"exampleInt\": \"ten\"}", "{\"exampleEnum\": \"OPTION_9\"}")) {
            Files.writeString(configDir.resolve("example.json"), content);
            assertEquals(0, new ExampleConfigWrapper().exampleInt(), content);
            assertEquals(content, Files.readString(configDir.resolve("example.json")));
        }
    }
}
