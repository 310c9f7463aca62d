// Stand-in for Minecraft's cooking recipes: the furnace type that uses it, its input and result item
// and its cooking time in ticks.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.block.entity.BlockEntityType;

public record AbstractCookingRecipe(BlockEntityType furnaceType, String input, String result, int cookingTime) {
}
