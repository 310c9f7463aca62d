/*
 * Immutable record linking a schema node, its parent list and index, and an optional parent
 * context to an entry kind and up to three optional widgets.
 */
package net.valnoren.thighfigured.config;

import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.minecraft.client.gui.components.Button;

import org.jetbrains.annotations.Nullable;

public record ConfigEntry(
    EntryType type,
    SchemaNode node,
    SchemaList parentList,
    int listIndex,
    @Nullable ParentContext parentContext,
    @Nullable Object mainWidget,
    @Nullable Button toggleButton,
    @Nullable Button resetButton
) {
    public enum EntryType { SECTION_HEADER, GROUP_HEADER, LIST_HEADER, LIST_ITEM, OPTION }

    /**
     * Carries a parent's path, translation key and fallback text for entries that have one.
     */
    public record ParentContext(String path, String translationKey, String fallback) {}
}
