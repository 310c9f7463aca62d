package net.valnoren.thighfigured.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify a range for a numeric option.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ranged {
    /**
     * The minimum value for the numeric option.
     */
    double min() default -Double.MAX_VALUE;

    /**
     * The maximum value for the numeric option.
     */
    double max() default Double.MAX_VALUE;
}
