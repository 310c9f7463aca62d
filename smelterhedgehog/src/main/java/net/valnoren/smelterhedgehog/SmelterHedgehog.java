package net.valnoren.smelterhedgehog;

import net.fabricmc.api.ModInitializer;

/**
 * The furnace mod's initializer. Creating the config wrapper loads config/smelterhedgehog.json,
 * writing it with the defaults when absent, and registers it for the config screen.
 */
public class SmelterHedgehog implements ModInitializer {
    public static SmelterHedgehogConfigWrapper Config;

    @Override
    public void onInitialize() {
        Config = new SmelterHedgehogConfigWrapper();
    }
}
