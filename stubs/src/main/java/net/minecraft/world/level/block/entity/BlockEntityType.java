// Stand-in for Minecraft's BlockEntityType: one kind of block entity, such as a furnace type.
package net.minecraft.world.level.block.entity;

public record BlockEntityType(String name) {
}
