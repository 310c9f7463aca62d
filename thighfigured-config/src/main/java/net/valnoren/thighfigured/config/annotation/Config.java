package net.valnoren.thighfigured.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a class as a configuration class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {
    /**
     * The mod ID this config belongs to.
     *
     * @return The mod ID string
     */
    String modId();

    /**
     * The filename for this config file.
     *
     * @return The filename string
     */
    String fileName() default "";

    /**
     * Optional wrapper class name for the generated config.
     *
     * @return The wrapper class name
     */
    String wrapperName() default "";
}
