// Stand-in for Minecraft's RecipeHolder: what a recipe lookup finds, holding the recipe.
package net.minecraft.world.item.crafting;

public record RecipeHolder<T>(T value) {
}
