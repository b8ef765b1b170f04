// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/** A two-block door: each half follows the other, and a redstone signal at either half opens it. */
public class DoorBlock extends Block {
    public DoorBlock() {
        registerDefaultState(Map.of(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH,
                BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT,
                BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER,
                BlockStateProperties.OPEN, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Always toggles, with no sound, unlike Minecraft, which passes for a door that cannot be
        // opened by hand.
        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, !state.getValue(BlockStateProperties.OPEN)), 10);
        return InteractionResult.SUCCESS;
    }

    public void setOpen(Entity sourceEntity, Level level, BlockState state, BlockPos pos, boolean shouldOpen) {
        if (state.is(this) && state.getValue(BlockStateProperties.OPEN) != shouldOpen) {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, shouldOpen), 10);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation, boolean movedByPiston) {
        boolean lower = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
        boolean signal = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.relative(lower ? Direction.UP : Direction.DOWN));
        // No powered property here: the signal is compared with OPEN, while Minecraft compares it
        // with POWERED and stores both.
        if (block != this && signal != state.getValue(BlockStateProperties.OPEN)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, signal), 2);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Level level, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState) {
        DoubleBlockHalf half = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
        if (direction.getStepY() != 0 && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            return neighborState.getBlock() instanceof DoorBlock && neighborState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != half
                    ? neighborState.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, half)
                    : Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
