/*
 * Record node that carries only a section name string in the schema tree.
 */
package net.valnoren.thighfigured.config.schema;

public record SchemaSection(String name) implements SchemaNode {
}
