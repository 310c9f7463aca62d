/*
 * Record node for a list value: suppliers read the current and default lists and create new items,
 * with boxed Double bounds that may be null and a restart level.
 */
package net.valnoren.thighfigured.config.schema;

import java.util.List;
import java.util.function.Supplier;

public record SchemaList(
        String path,
        String translationKey,
        String fallbackName,
        String tooltipKey,
        Supplier<List<Object>> getter,
        Supplier<Object> newItemSupplier,
        Double min,
        Double max,
        Supplier<List<Object>> defaultGetter,
        RestartType restartType
) implements SchemaNode {
}
