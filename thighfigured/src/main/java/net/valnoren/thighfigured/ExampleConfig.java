/*
 * Holds the settings as plain fields whose initializers are the defaults. ExampleConfigWrapper
 * keeps one instance as live data and a fresh one for default values, reads and writes each field
 * directly, and turns the annotations into restart types, bounds, sections and groups.
 */
package net.valnoren.thighfigured;

import java.awt.Color;
import java.util.List;

import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.annotation.Config;
import net.valnoren.thighfigured.config.annotation.ConfigScreen;
import net.valnoren.thighfigured.config.annotation.Group;
import net.valnoren.thighfigured.config.annotation.Ranged;
import net.valnoren.thighfigured.config.annotation.Restart;
import net.valnoren.thighfigured.config.annotation.Section;

@ConfigScreen(
    modId = "thighfigured",
    accentColor = "#5832a8"
)
@Config(modId = "thighfigured", fileName = "example")
public class ExampleConfig {
    
    /**
     * gameRestart true gives RestartType.GAME in the wrapper's schema; false, as on the next
     * field, gives RestartType.WORLD.
     */
    @Restart(gameRestart = true)
    boolean exampleRestartGame = false;

    @Restart(gameRestart = false)
    boolean exampleRestartWorld = false;
    
    boolean exampleBoolean = false;
    
    /**
     * Clamped by the wrapper to at most 10 on load and on save; exampleFloat below is held to 3
     * through 100 the same way.
     */
    @Ranged(max = 10)
    int exampleInt;

    double exampleDouble;

    @Ranged(min = 3, max = 100)
    float exampleFloat;
    
    String exampleString;

    List<String> exampleList = List.of("string1", "string2");


    @Section(name = "Example Section 1")
    @Group
    exampleGroup exampleSectionedGroup = new exampleGroup();
    

    boolean exampleSectionedBoolean;

    ConfigColor exampleColour = new ConfigColor(Color.RED);

    exampleEnumOptions exampleEnum = exampleEnumOptions.OPTION_1;
    public enum exampleEnumOptions {
        OPTION_1,
        OPTION_2,
        OPTION_3,
        OPTION_4,
    }

    @Section(name = "Example Section 2")
    @Group
    exampleGroup exampleSectionedGrouped2 = new exampleGroup();

    int exampleNewEntryInt = 22;

    String exampleNewEntryString = "example String";



    /**
     * Each group field is saved as a nested JSON object keyed by these member names.
     */
    public static class exampleGroup {
        int groupedInt;

        boolean groupedBoolean;

        float groupedFloat;

    }

}
