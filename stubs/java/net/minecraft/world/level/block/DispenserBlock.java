// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;

/** A dispenser: a rising redstone signal hands its first item to the behaviour registered for it. */
public class DispenserBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;
    private static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new HashMap<>();
    private static final DispenseItemBehavior DEFAULT_BEHAVIOR = new DefaultDispenseItemBehavior();

    public DispenserBlock() {
        registerDefaultState(Map.of(FACING, Direction.NORTH, BlockStateProperties.TRIGGERED, false));
    }

    public static void registerBehavior(Item item, DispenseItemBehavior behavior) {
        DISPENSER_REGISTRY.put(item, behavior);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation, boolean movedByPiston) {
        boolean signal = level.hasNeighborSignal(pos);
        boolean triggered = state.getValue(BlockStateProperties.TRIGGERED);
        // Dispenses at once on the rising edge, whereas Minecraft schedules a tick and also counts
        // power at the block above.
        if (signal && !triggered && level instanceof ServerLevel serverLevel) dispenseFrom(serverLevel, state, pos);
        if (signal != triggered) level.setBlock(pos, state.setValue(BlockStateProperties.TRIGGERED, signal), 2);
    }

    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        DispenserBlockEntity dispenser = (DispenserBlockEntity) level.getBlockEntity(pos);
        // Takes the first non-empty slot, unlike Minecraft, which picks a random one.
        for (int slot = 0; slot < dispenser.getContainerSize(); slot++) {
            ItemStack stack = dispenser.getItem(slot);
            if (stack.isEmpty()) continue;
            DispenseItemBehavior behavior = DISPENSER_REGISTRY.getOrDefault(stack.getItem(), DEFAULT_BEHAVIOR);
            dispenser.setItem(slot, behavior.dispense(new BlockSource(level, pos, state, dispenser), stack));
            return;
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos);
    }
}
