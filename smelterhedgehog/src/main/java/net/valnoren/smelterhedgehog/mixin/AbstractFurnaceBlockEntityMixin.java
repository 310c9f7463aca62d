package net.valnoren.smelterhedgehog.mixin;

import net.valnoren.smelterhedgehog.SmelterHedgehog;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public class AbstractFurnaceBlockEntityMixin {

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void fast$forceCookingTotalTime(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity entity, CallbackInfo ci){
        if(SmelterHedgehog.Config.ModEnabled()){
            // A total of 0 means nothing is cooking, so the burn and total time are left alone.
            if(entity.cookingTotalTime != 0){
                // A timer at 0 while fuel is still lit and the input has a recipe is treated as a
                // cycle that has just finished. With nothing to cook the fuel burns down as usual.
                boolean cycleJustCompleted = entity.cookingTimer == 0 && entity.litTimeRemaining > 0
                        && entity.quickCheck.getRecipeFor(new SingleRecipeInput(entity.getItem(0)), level).isPresent();
                if(cycleJustCompleted) {
                    recomputeBurnTime(entity, level);
                }
                if (entity.getType() == BlockEntityTypes.FURNACE) {
                    entity.cookingTotalTime = SmelterHedgehog.Config.Furnace().CookTime;
                } else if (entity.getType() == BlockEntityTypes.BLAST_FURNACE) {
                    entity.cookingTotalTime = SmelterHedgehog.Config.BlastFurnace().CookTime;
                } else if (entity.getType() == BlockEntityTypes.SMOKER) {
                    entity.cookingTotalTime = SmelterHedgehog.Config.Smoker().CookTime;
                } else {
                    entity.cookingTotalTime = SmelterHedgehog.Config.Other().CookTime;
                }
            }
        }
    }

    /**
     * Cancelling here makes every recipe use the configured per-type cook time while the mod is
     * enabled.
     */
    @Inject(method = "getTotalCookTime", at = @At("HEAD"), cancellable = true)
    private static void fast$getCookTime(ServerLevel level, AbstractFurnaceBlockEntity entity, CallbackInfoReturnable<Integer> cir){
        if(SmelterHedgehog.Config.ModEnabled()){
            int time = SmelterHedgehog.Config.Other().CookTime;
            if(entity.getType() == BlockEntityTypes.FURNACE) time = SmelterHedgehog.Config.Furnace().CookTime;
            if(entity.getType() == BlockEntityTypes.BLAST_FURNACE) time = SmelterHedgehog.Config.BlastFurnace().CookTime;
            if(entity.getType() == BlockEntityTypes.SMOKER) time = SmelterHedgehog.Config.Smoker().CookTime;
            cir.setReturnValue(time);
            cir.cancel();
        }
    }

    // Recomputes the remaining burn time after a cooking cycle, using the configured cook time and fuel efficiency
    @Unique
    private static void recomputeBurnTime(@NonNull AbstractFurnaceBlockEntity furnace, ServerLevel world){
        int time = furnace.litTimeRemaining;
        int defaultTime = getDefaultCookTime(furnace, world);
        // Integer division rounds the remaining burn down to a whole number of default cook
        // cycles, e.g. 1550 ticks with a 200-tick recipe gives 7 cycles, so 1400.
        int totalBurnTimeByItem = furnace.litTimeRemaining / defaultTime;
        int totalBurnTime = totalBurnTimeByItem * defaultTime;
        boolean hasType = false;

        if (furnace.getType() == BlockEntityTypes.FURNACE){
            // The rounded burn plus the configured cook time, plus one more tick when that cook
            // time exceeds 1, minus FuelEfficiency becomes the new burn, e.g. 1400 + 100 + 1 - 50
            // = 1451.
            int beforeConsuming = totalBurnTime + SmelterHedgehog.Config.Furnace().CookTime;
            if (SmelterHedgehog.Config.Furnace().CookTime > 1){
                beforeConsuming++;
            }
            time = beforeConsuming - SmelterHedgehog.Config.Furnace().FuelEfficiency;
            hasType = true;
        }
        if (furnace.getType() == BlockEntityTypes.BLAST_FURNACE){
            int beforeConsuming = totalBurnTime + SmelterHedgehog.Config.BlastFurnace().CookTime;
            if (SmelterHedgehog.Config.BlastFurnace().CookTime > 1){
                beforeConsuming++;
            }
            time = beforeConsuming - SmelterHedgehog.Config.BlastFurnace().FuelEfficiency;
            hasType = true;
        }
        if (furnace.getType() == BlockEntityTypes.SMOKER){
            int beforeConsuming = totalBurnTime + SmelterHedgehog.Config.Smoker().CookTime;
            if (SmelterHedgehog.Config.Smoker().CookTime > 1){
                beforeConsuming++;
            }
            time = beforeConsuming - SmelterHedgehog.Config.Smoker().FuelEfficiency;
            hasType = true;
        }
        // Block entity types other than the three vanilla ones use the Other settings.
        if(!hasType){
            int beforeConsuming = totalBurnTime + SmelterHedgehog.Config.Other().CookTime;
            if (SmelterHedgehog.Config.Other().CookTime > 1){
                beforeConsuming++;
            }
            time = beforeConsuming - SmelterHedgehog.Config.Other().FuelEfficiency;
        }
        // A large FuelEfficiency can push the result below zero, so it is clamped to 0.
        if (time < 0){
            time = 0;
        }
        furnace.litTimeRemaining = time;
    }

    @Unique
    private static int getDefaultCookTime(@NonNull AbstractFurnaceBlockEntity furnace, ServerLevel world){
        // When no recipe matches the input slot, 200 ticks is used as the default cook time.
        return furnace.quickCheck.getRecipeFor(new SingleRecipeInput(furnace.getItem(0)), world).map(recipeEntry -> recipeEntry.value().cookingTime()).orElse(200);
    }

}
