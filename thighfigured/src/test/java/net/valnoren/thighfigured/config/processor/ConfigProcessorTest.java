/*
 * Runs the config annotation processor on a small annotated class, loads the wrapper it generates,
 * and checks both the schema tree and a round trip through the file. compileAndCreateWrapper
 * compiles with javac in the same process and builds demo.DemoConfigWrapper, whose constructor
 * reads or writes demo.json. byPath flattens the schema so the tests can reach any node by its
 * dotted path. Edits go through schema setters, save writes them, and a second compile-and-create
 * reads them back.
 */
package net.valnoren.thighfigured.config.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigProcessorTest {
    /**
     * Declares a ranged int, a double with only a max, a boxed Integer, a list, a colour, an enum
     * and a nested group, so each kind of schema node appears.
     */
    private static final String SOURCE = """
            package demo;

            import java.util.List;
            import net.valnoren.thighfigured.config.ConfigColor;
            import net.valnoren.thighfigured.config.annotation.*;

            @ConfigScreen(modId = "demo", accentColor = "#102030")
            @Config(modId = "demo")
            public class DemoConfig {
                @Ranged(min = 1, max = 10) int level = 5;
                @Ranged(max = 10) double offset = -2;
                Integer count = 3;
                List<Integer> numbers = List.of(1, 2);
                ConfigColor tint = new ConfigColor(1, 2, 3);
                Mode mode = Mode.A;
                @Group(expanded = true) Inner inner = new Inner();

                public enum Mode { A, B }
                public static class Inner { boolean flag; }
            }
            """;

    @TempDir
    Path dir;

    private GeneratedConfig compileAndCreateWrapper() throws Exception {
        Path source = dir.resolve("src/demo/DemoConfig.java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, SOURCE);
        Path classes = Files.createDirectories(dir.resolve("classes"));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // -proc:full makes javac run the named processor while compiling. The test's own class
        // path lets the source see the annotations and ConfigColor.
        int result = javac.run(null, null, null, "-proc:full",
                "-processor", ConfigProcessor.class.getName(),
                "-cp", System.getProperty("java.class.path"),
                "-d", classes.toString(), source.toString());
        assertEquals(0, result, "the generated wrapper compiles");
        // The parent loader is the test's, so GeneratedConfig is the same interface on both sides
        // and the cast below works.
        ClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader());
        return (GeneratedConfig) loader.loadClass("demo.DemoConfigWrapper").getDeclaredConstructor().newInstance();
    }

    /**
     * Walks the schema depth first, keying options, lists and groups by path and recursing into
     * group children. Other node kinds are skipped.
     */
    private static Map<String, SchemaNode> byPath(List<SchemaNode> nodes, Map<String, SchemaNode> into) {
        for (SchemaNode node : nodes) {
            switch (node) {
                case SchemaOption option -> into.put(option.path(), option);
                case SchemaList list -> into.put(list.path(), list);
                case SchemaGroup group -> {
                    into.put(group.path(), group);
                    byPath(group.children(), into);
                }
                default -> {}
            }
        }
        return into;
    }

    @Test
    void wrapperCarriesSchemaAndRoundTripsThroughTheFile() throws Exception {
        // The config folder does not exist yet, and creating the wrapper makes demo.json inside
        // it.
        System.setProperty("fabric.configDir", dir.resolve("config").toString());
        GeneratedConfig config = compileAndCreateWrapper();
        assertTrue(Files.exists(dir.resolve("config/demo.json")));
        assertEquals(0x102030, config.accentColor());

        Map<String, SchemaNode> nodes = byPath(config.schema(), new HashMap<>());
        SchemaGroup group = (SchemaGroup) nodes.get("inner");
        assertTrue(group.expandedByDefault());
        assertEquals("text.config.demo.inner.tooltip", group.tooltipKey());
        assertEquals(10.0, ((SchemaOption) nodes.get("level")).max());

        ((SchemaOption) nodes.get("level")).setter().accept(12);
        ((SchemaList) nodes.get("numbers")).getter().get().add(7);
        ((SchemaOption) nodes.get("tint")).setter().accept(new ConfigColor("#ABCDEF"));
        // Mode is compiled at run time and cannot be named here, so the second constant, B, is
        // taken from the current value's enum class.
        SchemaOption mode = (SchemaOption) nodes.get("mode");
        mode.setter().accept(mode.getter().get().getClass().getEnumConstants()[1]);
        ((SchemaOption) nodes.get("inner.flag")).setter().accept(true);
        ((SchemaOption) nodes.get("count")).setter().accept(4);
        // Writes all the edits, including 12 for level, which is above its max of 10.
        config.save();

        // Compiling again and loading through a new class loader gives an instance whose values
        // can only come from the file.
        Map<String, SchemaNode> reloaded = byPath(compileAndCreateWrapper().schema(), new HashMap<>());
        // The 12 set for level comes back as 10, its max.
        assertEquals(10, ((SchemaOption) reloaded.get("level")).getter().get());
        assertEquals(List.of(1, 2, 7), ((SchemaList) reloaded.get("numbers")).getter().get());
        assertEquals(new ConfigColor("#ABCDEF"), ((SchemaOption) reloaded.get("tint")).getter().get());
        assertEquals("B", ((Enum<?>) ((SchemaOption) reloaded.get("mode")).getter().get()).name());
        assertEquals(true, ((SchemaOption) reloaded.get("inner.flag")).getter().get());
        // offset was never set, and its default of -2 round-trips even though the range names only
        // a max.
        assertEquals(-2.0, ((SchemaOption) reloaded.get("offset")).getter().get());
        assertEquals(4, ((SchemaOption) reloaded.get("count")).getter().get());
    }

    @Test
    void brokenFileIsLeftAsItIs() throws Exception {
        System.setProperty("fabric.configDir", dir.resolve("config").toString());
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/demo.json"), "{\"mode\": \"C\"}");
        // C is not a Mode constant, so the file counts as broken: level keeps its default of 5 and
        // the text stays as written.
        Map<String, SchemaNode> nodes = byPath(compileAndCreateWrapper().schema(), new HashMap<>());
        assertEquals(5, ((SchemaOption) nodes.get("level")).getter().get());
        assertEquals("{\"mode\": \"C\"}", Files.readString(dir.resolve("config/demo.json")));
    }
}
