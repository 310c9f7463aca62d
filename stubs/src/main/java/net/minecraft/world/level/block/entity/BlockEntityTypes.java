// Stand-in for Minecraft's BlockEntityTypes: the three vanilla furnace types.
package net.minecraft.world.level.block.entity;

public final class BlockEntityTypes {
    public static final BlockEntityType FURNACE = new BlockEntityType("furnace");
    public static final BlockEntityType BLAST_FURNACE = new BlockEntityType("blast_furnace");
    public static final BlockEntityType SMOKER = new BlockEntityType("smoker");

    private BlockEntityTypes() {}
}
