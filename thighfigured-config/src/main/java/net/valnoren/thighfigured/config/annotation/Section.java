package net.valnoren.thighfigured.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a config section for better organization in the config screen.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Section {
    /**
     * The translation key for the section name.
     *
     * @return The name of the section
     */
    String value() default "";

    /**
     * The plain name of the section.
     * @return The name of the section.
     */
    String name() default "";
}
