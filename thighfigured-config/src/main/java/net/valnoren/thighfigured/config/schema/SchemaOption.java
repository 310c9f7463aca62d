/*
 * Record node for one editable value, reached through getter and setter functions, with a default
 * getter, boxed Double bounds that may be null and a restart level.
 */
package net.valnoren.thighfigured.config.schema;

import java.util.function.Consumer;
import java.util.function.Supplier;

public record SchemaOption(
        String path,
        String translationKey,
        String fallbackName,
        String tooltipKey,
        Supplier<Object> getter,
        Consumer<Object> setter,
        Supplier<Object> defaultGetter,
        Double min,
        Double max,
        RestartType restartType
) implements SchemaNode {
}
