// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

public final class Blocks {
    /**
     * A plain Block here, unlike Minecraft's AirBlock.
     */
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block());
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block BARREL = register("barrel", new BarrelBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock());
    public static final Block HOPPER = register("hopper", new HopperBlock());
    public static final Block DISPENSER = register("dispenser", new DispenserBlock());
    public static final Block PISTON = register("piston", new PistonBaseBlock(false));
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock(true));
    /**
     * A plain Block with no properties, unlike Minecraft's PistonHeadBlock, which has its own
     * facing and type.
     */
    public static final Block PISTON_HEAD = register("piston_head", new Block());
    public static final WeatheringCopperBlocks COPPER_CHEST =
            WeatheringCopperBlocks.create("copper_chest", CopperChestBlock::new, CopperChestBlock::new);
    public static final WeatheringCopperBlocks COPPER_DOOR =
            WeatheringCopperBlocks.create("copper_door", WeatheringCopperDoorBlock::new, state -> new DoorBlock());
    public static final WeatheringCopperBlocks COPPER_TRAPDOOR =
            WeatheringCopperBlocks.create("copper_trapdoor", WeatheringCopperTrapDoorBlock::new, state -> new TrapDoorBlock());

    static <T extends Block> T register(String name, T block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
