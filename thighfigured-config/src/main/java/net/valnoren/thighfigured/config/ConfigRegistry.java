/*
 * Holds registered configs in a static map keyed by registryModId, iterated in registration order.
 */
package net.valnoren.thighfigured.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRegistry {
    private static final Map<String, GeneratedConfig> REGISTERED = new LinkedHashMap<>();

    public static void register(GeneratedConfig config) {
        // Registering a key again replaces the config but keeps that key's first position.
        REGISTERED.put(config.registryModId(), config);
    }

    public static Map<String, GeneratedConfig> getAll() {
        return REGISTERED;
    }
}
