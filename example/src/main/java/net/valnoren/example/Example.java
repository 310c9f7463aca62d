package net.valnoren.example;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Does the game's and the loader's part, in the stand-ins, and no more:
 * {@code furnace <furnace|blast_furnace|smoker|other> <input items> <coal>} runs the "main"
 * entrypoints, then ticks one furnace of that type until it stops cooking;
 * {@code screen <modId> <file.png>} runs them, opens that mod's config screen through the "modmenu"
 * entrypoints, as the mod list does, and saves its picture.
 */
public class Example {
    /** A furnace type that another mod adds; the furnace mod's "Other" settings apply to it. */
    static final BlockEntityType KILN = new BlockEntityType("kiln");

    public static void main(String[] args) throws IOException {
        // Initialisation must come before either mode, because the furnace mod's static Config is
        // only set in its onInitialize.
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        // A wrong argument count or an unknown first word falls through to the usage text and exit
        // code 2. A count that is not a number makes parseInt throw.
        if (args.length == 4 && args[0].equals("furnace")) {
            smelt(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        } else if (args.length == 3 && args[0].equals("screen")) {
            screenshot(args[1], new File(args[2]));
        } else {
            System.err.println("usage: furnace <furnace|blast_furnace|smoker|other> <input items> <coal>");
            System.err.println("       screen <modId> <file.png>");
            System.exit(2);
        }
    }

    static void smelt(String typeName, int items, int coal) {
        // An unknown type name throws here, before any level is built.
        BlockEntityType type = switch (typeName) {
            case "furnace" -> BlockEntityTypes.FURNACE;
            case "blast_furnace" -> BlockEntityTypes.BLAST_FURNACE;
            case "smoker" -> BlockEntityTypes.SMOKER;
            case "other" -> KILN;
            default -> throw new IllegalArgumentException("Unknown furnace type " + typeName);
        };
        ServerLevel level = new ServerLevel();
        // Each type gets its own recipe. A smoker is the only type loaded with raw_beef (see the
        // setItem call below), so it is the only one with a beef recipe.
        level.recipes.add(new AbstractCookingRecipe(BlockEntityTypes.FURNACE, "raw_iron", "iron_ingot", 200));
        level.recipes.add(new AbstractCookingRecipe(BlockEntityTypes.BLAST_FURNACE, "raw_iron", "iron_ingot", 100));
        level.recipes.add(new AbstractCookingRecipe(BlockEntityTypes.SMOKER, "raw_beef", "cooked_beef", 100));
        level.recipes.add(new AbstractCookingRecipe(KILN, "raw_iron", "iron_ingot", 200));
        // One coal gives 1600 ticks of burn time, which is 8 items at the 200-tick recipe time.
        level.fuelBurnTimes.put("coal", 1600);

        AbstractFurnaceBlockEntity furnace = new AbstractFurnaceBlockEntity(type, level);
        // Slot 1 holds the fuel, slot 0 the input, and slot 2 collects the output.
        furnace.setItem(1, new ItemStack("coal", coal));
        furnace.setItem(0, new ItemStack(type == BlockEntityTypes.SMOKER ? "raw_beef" : "raw_iron", items));
        int tick = 0;
        // The loop stops when the input is gone, or when nothing is burning and no coal is left to
        // light. For example, with 0 coal it never ticks and reports 0 items in 0 ticks.
        while (!furnace.getItem(0).isEmpty() && (furnace.litTimeRemaining > 0 || !furnace.getItem(1).isEmpty())) {
            // The output count is taken before the tick, so a line is printed only on ticks that
            // finish an item.
            int smelted = furnace.getItem(2).getCount();
            AbstractFurnaceBlockEntity.serverTick(level, new BlockPos(0, 64, 0), new BlockState(), furnace);
            tick++;
            if (furnace.getItem(2).getCount() > smelted) {
                System.out.printf("tick %d: %s %d done, burn time left %d%n",
                        tick, furnace.getItem(2).getItem(), furnace.getItem(2).getCount(), furnace.litTimeRemaining);
            }
        }
        System.out.printf("%s smelted %d of %d items in %d ticks; burn time left %d, coal left %d%n", typeName,
                furnace.getItem(2).getCount(), items, tick, furnace.litTimeRemaining, furnace.getItem(1).getCount());
    }

    static void screenshot(String modId, File file) throws IOException {
        ConfigScreenFactory<?> factory = null;
        // getOrDefault keeps the factory found so far when a later entrypoint lacks this mod id,
        // so the last entrypoint that provides one wins.
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            factory = api.getProvidedConfigScreenFactories().getOrDefault(modId, factory);
        }
        if (factory == null) throw new IllegalArgumentException("No config screen for " + modId);
        Minecraft minecraft = new Minecraft(427, 240);
        // A null parent means no mod list screen sits behind it. setScreen calls init at the
        // client's 427x240 size, so the widgets are laid out before the drawing below.
        minecraft.gui.setScreen(factory.create(null));
        // 854x480 is the 427x240 GUI at the scale 2 passed to GuiGraphicsExtractor. A different
        // size would crop the screen or leave a border.
        BufferedImage image = new BufferedImage(427 * 2, 240 * 2, BufferedImage.TYPE_INT_ARGB);
        minecraft.gui.screen.extractRenderState(new GuiGraphicsExtractor(image, 2), 0, 0, 0);
        ImageIO.write(image, "png", file);
        System.out.println("wrote " + file);
    }
}
