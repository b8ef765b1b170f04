// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.redstone.Orientation;

/**
 * A piston: a redstone signal extends it, pushing the blocks in front; losing it retracts it.
 * What it moves tells no neighbours, so the piston is not woken by its own move.
 */
public class PistonBaseBlock extends Block {
    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky) {
        this.isSticky = isSticky;
        registerDefaultState(Map.of(BlockStateProperties.FACING, Direction.NORTH, BlockStateProperties.EXTENDED, false));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation, boolean movedByPiston) {
        boolean signal = level.hasNeighborSignal(pos);
        boolean extended = state.getValue(BlockStateProperties.EXTENDED);
        Direction facing = state.getValue(BlockStateProperties.FACING);
        if (signal && !extended) {
            if (moveBlocks(level, pos, facing, true)) {
                level.setBlock(pos, state.setValue(BlockStateProperties.EXTENDED, true), 2);
            }
        } else if (!signal && extended) {
            level.setBlock(pos, state.setValue(BlockStateProperties.EXTENDED, false), 2);
            if (isSticky) {
                moveBlocks(level, pos, facing, false);
            } else {
                level.setBlock(pos.relative(facing), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) {
        BlockPos headPos = pos.relative(direction);
        if (!extending && level.getBlockState(headPos).is(Blocks.PISTON_HEAD)) {
            level.setBlock(headPos, Blocks.AIR.defaultBlockState(), 276);
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        if (!resolver.resolve()) return false;
        for (BlockPos destroyed : resolver.getToDestroy()) {
            level.setBlock(destroyed, Blocks.AIR.defaultBlockState(), 2);
        }
        // Each block goes to its new place, the far one first; only the places left empty become air.
        Map<BlockPos, BlockState> vacated = new LinkedHashMap<>();
        for (BlockPos from : resolver.getToPush()) vacated.put(from, level.getBlockState(from));
        List<BlockState> moved = new ArrayList<>(vacated.values());
        for (int i = moved.size() - 1; i >= 0; i--) {
            BlockPos to = resolver.getToPush().get(i).relative(resolver.getPushDirection());
            vacated.remove(to);
            level.setBlock(to, moved.get(i), 2);
        }
        if (extending) {
            vacated.remove(headPos);
            level.setBlock(headPos, Blocks.PISTON_HEAD.defaultBlockState(), 2);
        }
        for (BlockPos from : vacated.keySet()) {
            level.setBlock(from, Blocks.AIR.defaultBlockState(), 18);
        }
        return true;
    }
}
