// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;

/** One copper block at each stage of weathering, and its waxed family. */
public final class WeatheringCopperBlocks {
    private static final List<WeatheringCopperBlocks> UNWAXED = new ArrayList<>();
    private final Map<WeatherState, Block> blocks = new EnumMap<>(WeatherState.class);
    private WeatheringCopperBlocks waxed;

    private WeatheringCopperBlocks() {
    }

    /** Registers name, exposed_name, weathered_name, oxidized_name and their waxed_ forms. */
    static WeatheringCopperBlocks create(String name, Function<WeatherState, Block> weathering, Function<WeatherState, Block> waxed) {
        WeatheringCopperBlocks family = new WeatheringCopperBlocks();
        family.waxed = new WeatheringCopperBlocks();
        for (WeatherState state : WeatherState.values()) {
            String stage = state == WeatherState.UNAFFECTED ? name : state.name().toLowerCase() + "_" + name;
            family.blocks.put(state, Blocks.register(stage, weathering.apply(state)));
            family.waxed.blocks.put(state, Blocks.register("waxed_" + stage, waxed.apply(state)));
        }
        UNWAXED.add(family);
        return family;
    }

    public Block pick(WeatherState state) { return blocks.get(state); }

    public WeatheringCopperBlocks waxed() { return waxed; }

    /** The waxed form of an unwaxed copper block, or null. */
    public static Block waxedOf(Block block) {
        for (WeatheringCopperBlocks family : UNWAXED) {
            for (WeatherState state : WeatherState.values()) {
                if (family.pick(state) == block) return family.waxed.pick(state);
            }
        }
        return null;
    }

    /** What an axe leaves: a waxed block loses its wax, else a weathered one goes back a stage; null if neither. */
    public static Block scrapedOf(Block block) {
        for (WeatheringCopperBlocks family : UNWAXED) {
            for (WeatherState state : WeatherState.values()) {
                if (family.waxed.pick(state) == block) return family.pick(state);
                if (family.pick(state) == block && state != WeatherState.UNAFFECTED) return family.pick(WeatherState.values()[state.ordinal() - 1]);
            }
        }
        return null;
    }
}
