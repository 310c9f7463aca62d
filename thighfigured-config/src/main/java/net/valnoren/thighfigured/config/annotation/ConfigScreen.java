package net.valnoren.thighfigured.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to generate a config screen class for a config.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigScreen {
    /**
     * The modId of the mod.
     * @return The mod ID string
     */
    String modId();

    /**
     * The accent color of the screen in hex format. (Ex: "#FF5555")
     */
    String accentColor();
}
