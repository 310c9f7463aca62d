// Stand-in for Minecraft's AbstractFurnaceBlockEntity: slot 0 input, slot 1 fuel, slot 2 output, and
// the furnace tick with the HEAD injection points that the furnace mod's mixin uses.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import net.fabricmc.loader.impl.MixinHeadInjector;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class AbstractFurnaceBlockEntity {
    public int litTimeRemaining;
    public int cookingTimer;
    public int cookingTotalTime;
    public final CachedCheck quickCheck = new CachedCheck();

    private final BlockEntityType type;
    private final ServerLevel level;
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

    public AbstractFurnaceBlockEntity(BlockEntityType type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public BlockEntityType getType() {
        return type;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * A new item in the input slot starts its cook from 0 with the total that getTotalCookTime gives.
     */
    public void setItem(int slot, ItemStack stack) {
        boolean sameItem = stack.getItem().equals(items[slot].getItem());
        items[slot] = stack;
        if (slot == 0 && !sameItem) {
            cookingTotalTime = getTotalCookTime(level, this);
            cookingTimer = 0;
        }
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity entity) {
        CallbackInfo ci = MixinHeadInjector.injectHead(AbstractFurnaceBlockEntity.class, "serverTick", false, level, pos, state, entity);
        if (ci.isCancelled()) return;

        if (entity.litTimeRemaining > 0) entity.litTimeRemaining--;
        ItemStack input = entity.items[0];
        ItemStack fuel = entity.items[1];
        Optional<RecipeHolder<AbstractCookingRecipe>> recipe = entity.quickCheck.getRecipeFor(new SingleRecipeInput(input), level);
        if (recipe.isEmpty()) {
            entity.cookingTimer = 0;
            return;
        }
        if (entity.litTimeRemaining == 0 && !fuel.isEmpty() && level.fuelBurnTimes.containsKey(fuel.getItem())) {
            entity.litTimeRemaining = level.fuelBurnTimes.get(fuel.getItem());
            fuel.shrink(1);
        }
        // With no fuel burning the stub leaves cookingTimer where it was; Minecraft's furnace
        // winds it back by two per tick.
        if (entity.litTimeRemaining == 0) return;

        entity.cookingTimer++;
        if (entity.cookingTimer >= entity.cookingTotalTime) {
            entity.cookingTimer = 0;
            input.shrink(1);
            // The output slot is filled or grown without checking that it holds the recipe's
            // result or has room left; Minecraft's furnace makes both checks before it cooks.
            if (entity.items[2].isEmpty()) entity.items[2] = new ItemStack(recipe.get().value().result(), 1);
            else entity.items[2].grow(1);
            entity.cookingTotalTime = getTotalCookTime(level, entity);
        }
    }

    @SuppressWarnings("unchecked")
    private static int getTotalCookTime(ServerLevel level, AbstractFurnaceBlockEntity entity) {
        CallbackInfoReturnable<Integer> cir = (CallbackInfoReturnable<Integer>)
                MixinHeadInjector.injectHead(AbstractFurnaceBlockEntity.class, "getTotalCookTime", true, level, entity);
        if (cir.isCancelled()) return cir.getReturnValue();
        return entity.quickCheck.getRecipeFor(new SingleRecipeInput(entity.getItem(0)), level)
                .map(holder -> holder.value().cookingTime()).orElse(200);
    }

    /**
     * Finds the recipe of this furnace's type for an input item.
     */
    public class CachedCheck {
        public Optional<RecipeHolder<AbstractCookingRecipe>> getRecipeFor(SingleRecipeInput input, ServerLevel level) {
            if (input.item().isEmpty()) return Optional.empty();
            return level.recipes.stream()
                    .filter(recipe -> recipe.furnaceType() == type && recipe.input().equals(input.item().getItem()))
                    .findFirst()
                    .map(RecipeHolder::new);
        }
    }
}
