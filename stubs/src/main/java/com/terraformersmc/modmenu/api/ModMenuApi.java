// Stand-in for the mod list's API: the "modmenu" entrypoint through which a mod hands the mod list
// factories of config screens, by mod id.
package com.terraformersmc.modmenu.api;

import java.util.Map;

public interface ModMenuApi {
    Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories();
}
