/*
 * Mod entry point: building the example wrapper loads its file and registers it.
 */
package net.valnoren.thighfigured;

import net.fabricmc.api.ModInitializer;

public class Thighfigured implements ModInitializer {
    @Override
    public void onInitialize() {
        new ExampleConfigWrapper();
    }
}
