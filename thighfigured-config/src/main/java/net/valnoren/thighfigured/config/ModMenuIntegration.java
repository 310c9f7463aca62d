package net.valnoren.thighfigured.config;

import java.util.LinkedHashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.valnoren.thighfigured.config.screen.GeneratedConfigScreen;

/**
 * The "modmenu" entrypoint: every registered config gets a config screen in the mod list, under its
 * registryModId.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        Map<String, ConfigScreenFactory<?>> factories = new LinkedHashMap<>();
        ConfigRegistry.getAll().forEach((modId, config) -> factories.put(modId, parent -> new GeneratedConfigScreen(parent, config)));
        return factories;
    }
}
