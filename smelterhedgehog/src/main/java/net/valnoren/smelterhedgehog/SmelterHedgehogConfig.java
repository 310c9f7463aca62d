package net.valnoren.smelterhedgehog;

import net.valnoren.thighfigured.config.annotation.Config;
import net.valnoren.thighfigured.config.annotation.ConfigScreen;
import net.valnoren.thighfigured.config.annotation.Group;

/**
 * Cook time in ticks and fuel use per finished item of each furnace type; Other covers furnaces
 * that other mods add. ConfigProcessor writes SmelterHedgehogConfigWrapper from this class.
 */
@ConfigScreen(modId = "smelterhedgehog", accentColor = "#E8B339")
@Config(modId = "smelterhedgehog")
public class SmelterHedgehogConfig {

    boolean ModEnabled = true;

    @Group
    FurnaceSettings Furnace = new FurnaceSettings(100, 50);

    @Group
    FurnaceSettings BlastFurnace = new FurnaceSettings(50, 25);

    @Group
    FurnaceSettings Smoker = new FurnaceSettings(50, 25);

    @Group
    FurnaceSettings Other = new FurnaceSettings(100, 50);

    public static class FurnaceSettings {
        public int CookTime;

        public int FuelEfficiency;

        FurnaceSettings(int cookTime, int fuelEfficiency) {
            CookTime = cookTime;
            FuelEfficiency = fuelEfficiency;
        }
    }
}
