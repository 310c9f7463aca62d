// Stand-in for Minecraft's SingleRecipeInput: the one item a furnace recipe is matched against.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) {
}
