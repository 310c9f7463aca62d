// Stand-in for Minecraft's BlockState: passed through to the furnace tick, with no state of its own.
package net.minecraft.world.level.block.state;

public class BlockState {
}
