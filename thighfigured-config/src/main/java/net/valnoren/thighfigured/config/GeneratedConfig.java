package net.valnoren.thighfigured.config;

import java.util.List;

import net.valnoren.thighfigured.config.schema.SchemaNode;

/**
 * Implemented by generated config classes so the config screen
 * can read/write values without depending on the generated class directly.
 */
public interface GeneratedConfig {

    /**
     * Root nodes of the tree from which the screen builds its entries.
     */
    List<SchemaNode> schema();

    void save();

    void load();

    /** Mod ID for translation/registry lookup */
    String modId();

    /** Key under which the config is stored in ConfigRegistry */
    String registryModId();

    /** Name of the config file */
    String fileName();

    /** Translation key for the config root title */
    String titleTranslationKey();

    /** Fallback display name */
    String titleFallback();

    /** Accent color for the config screen */
    int accentColor();
}
