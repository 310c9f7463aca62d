/*
 * Sealed root of the schema tree; only section, option, group and list records may implement it.
 */
package net.valnoren.thighfigured.config.schema;

public sealed interface SchemaNode permits SchemaSection, SchemaOption, SchemaGroup, SchemaList {
}
