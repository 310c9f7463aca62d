package net.valnoren.smelterhedgehog.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.valnoren.smelterhedgehog.SmelterHedgehog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mixin as the stand-in loader applies it: the mods' "main" entrypoints run first, as in the game.
 */
class AbstractFurnaceBlockEntityMixinTest {
    private static final int RECIPE_TIME = 200;
    private static final BlockEntityType KILN = new BlockEntityType("kiln");

    @TempDir
    Path configDir;
    private final ServerLevel level = new ServerLevel();

    @BeforeEach
    void startMods() {
        // The property is set before the initialisers run, because getConfigDir reads it on each
        // call and the config wrapper loads its file when it is created.
        System.setProperty("fabric.configDir", configDir.toString());
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        // All four types share RECIPE_TIME, so any difference in finish time comes from the config
        // alone.
        for (BlockEntityType type : List.of(BlockEntityTypes.FURNACE, BlockEntityTypes.BLAST_FURNACE, BlockEntityTypes.SMOKER, KILN)) {
            level.recipes.add(new AbstractCookingRecipe(type, "raw_iron", "iron_ingot", RECIPE_TIME));
        }
        level.fuelBurnTimes.put("coal", 1600);
    }

    private AbstractFurnaceBlockEntity furnace(BlockEntityType type, int items, int coal) {
        AbstractFurnaceBlockEntity furnace = new AbstractFurnaceBlockEntity(type, level);
        furnace.setItem(1, new ItemStack("coal", coal));
        furnace.setItem(0, new ItemStack("raw_iron", items));
        return furnace;
    }

    private void tick(AbstractFurnaceBlockEntity furnace) {
        AbstractFurnaceBlockEntity.serverTick(level, new BlockPos(0, 0, 0), new BlockState(), furnace);
    }

    /** Ticks until the next item is done and gives the number of ticks taken. */
    private int ticksToNextItem(AbstractFurnaceBlockEntity furnace) {
        int done = furnace.getItem(2).getCount();
        // The 10,000-tick cap turns a furnace that never finishes into a failure instead of an
        // endless loop.
        for (int ticks = 1; ticks <= 10_000; ticks++) {
            tick(furnace);
            if (furnace.getItem(2).getCount() > done) return ticks;
        }
        throw new AssertionError("no item finished");
    }

    @Test
    void furnaceSmeltsInConfiguredTimeAndRecomputesFuel() throws Exception {
        // Reading the file shows that the defaults were written: Furnace CookTime 100 and Smoker
        // FuelEfficiency 25, as in SmelterHedgehogConfig.
        JsonObject file = JsonParser.parseString(Files.readString(configDir.resolve("smelterhedgehog.json"))).getAsJsonObject();
        assertEquals(100, file.getAsJsonObject("Furnace").get("CookTime").getAsInt());
        assertEquals(25, file.getAsJsonObject("Smoker").get("FuelEfficiency").getAsInt());

        int cookTime = SmelterHedgehog.Config.Furnace().CookTime;
        int fuelEfficiency = SmelterHedgehog.Config.Furnace().FuelEfficiency;
        AbstractFurnaceBlockEntity furnace = furnace(BlockEntityTypes.FURNACE, 3, 1);
        List<Integer> ticks = new ArrayList<>();
        ticks.add(ticksToNextItem(furnace));
        int burnAtFinish = furnace.litTimeRemaining;
        // The recomputed burn time only shows up on the tick after an item finishes.
        tick(furnace);
        // Integer division rounds the burn time down to a whole number of recipe times. For
        // example, if burnAtFinish were 1500 with the defaults 100 and 50, the result is 1400 +
        // 100 + 1 - 50 = 1451.
        int expected = burnAtFinish / RECIPE_TIME * RECIPE_TIME + cookTime + 1 - fuelEfficiency;
        assertEquals(expected - 1, furnace.litTimeRemaining, "recomputed, then one tick burnt");

        // The +1 counts the single tick above, which already belongs to the second item's cooking.
        ticks.add(ticksToNextItem(furnace) + 1);
        ticks.add(ticksToNextItem(furnace));
        assertEquals(List.of(cookTime, cookTime, cookTime), ticks);

        int burnWhenIdle = furnace.litTimeRemaining;
        // The input is empty now, yet the lit fuel still drops by one each tick.
        for (int i = 0; i < 10; i++) tick(furnace);
        assertEquals(burnWhenIdle - 10, furnace.litTimeRemaining, "an idle furnace burns its fuel down");
    }

    @Test
    void eachTypeUsesItsOwnSettings() {
        // These changes go to the shared Config only. The next test's startMods builds a new one.
        SmelterHedgehog.Config.BlastFurnace().CookTime = 30;
        SmelterHedgehog.Config.Smoker().CookTime = 40;
        SmelterHedgehog.Config.Other().CookTime = 70;
        // Each furnace holds one item and one coal, so its first finish comes at that type's
        // CookTime rather than 200.
        assertEquals(30, ticksToNextItem(furnace(BlockEntityTypes.BLAST_FURNACE, 1, 1)));
        assertEquals(40, ticksToNextItem(furnace(BlockEntityTypes.SMOKER, 1, 1)));
        assertEquals(70, ticksToNextItem(furnace(KILN, 1, 1)));
    }

    @Test
    void largeFuelEfficiencyLeavesNoFuelRatherThanLess() {
        // With burn time at most 1600, the formula above would go far below zero, and the test
        // expects it to stop at 0.
        SmelterHedgehog.Config.Furnace().FuelEfficiency = 100_000;
        AbstractFurnaceBlockEntity furnace = furnace(BlockEntityTypes.FURNACE, 2, 1);
        ticksToNextItem(furnace);
        tick(furnace);
        assertEquals(0, furnace.litTimeRemaining);
    }

    @Test
    void disabledModKeepsRecipeTimeAndFuel() {
        // ModEnabled is switched through a setter, unlike the group fields, which are changed
        // directly.
        SmelterHedgehog.Config.ModEnabled(false);
        AbstractFurnaceBlockEntity furnace = furnace(BlockEntityTypes.FURNACE, 2, 1);
        // With the mod off, the recipe's own 200 ticks apply, and the fuel only loses one tick per
        // tick.
        assertEquals(RECIPE_TIME, ticksToNextItem(furnace));
        int burnAtFinish = furnace.litTimeRemaining;
        tick(furnace);
        assertEquals(burnAtFinish - 1, furnace.litTimeRemaining);
    }
}
