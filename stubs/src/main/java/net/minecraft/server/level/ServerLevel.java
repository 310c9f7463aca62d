// Stand-in for Minecraft's ServerLevel: holds the cooking recipes and the burn time of each fuel item.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;

public class ServerLevel {
    public final List<AbstractCookingRecipe> recipes = new ArrayList<>();
    public final Map<String, Integer> fuelBurnTimes = new HashMap<>();
}
