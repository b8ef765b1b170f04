// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    public static final int UPDATE_ALL = 3;

    private BlockState defaultState = new BlockState(this, Map.of());

    protected final void registerDefaultState(Map<Property<?>, ?> values) {
        defaultState = new BlockState(this, values);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** This block's default state with the values it shares with the given state. */
    public BlockState withPropertiesOf(BlockState state) {
        Map<Property<?>, Object> values = new HashMap<>(defaultState.getValues());
        values.replaceAll((property, value) -> state.hasProperty(property) ? state.getValues().get(property) : value);
        return new BlockState(this, values);
    }

    public MutableComponent getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** The block entity that a newly placed state of this block gets, if any. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
