/*
 * Record node that nests child schema nodes under a path, with display keys and a flag for
 * starting expanded.
 */
package net.valnoren.thighfigured.config.schema;

import java.util.List;

public record SchemaGroup(
        String path,
        String translationKey,
        String fallbackName,
        String tooltipKey,
        boolean expandedByDefault,
        List<SchemaNode> children
) implements SchemaNode {
}
