package net.valnoren.thighfigured.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a config section as a collapsible group in the config screen.
 * Groups can be nested and will display as expandable sections.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Group {
    /**
     * Whether this group should be expanded by default.
     * Default is false.
     */
    boolean expanded() default false;
}
