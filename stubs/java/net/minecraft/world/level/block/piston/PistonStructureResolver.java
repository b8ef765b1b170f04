// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks a piston moves: extending, the line in front of it up to the first air, at most
 * twelve; retracting (sticky), the one block in front of its head. Doors and fluids in the way
 * are destroyed; a block entity or a piston part stops the move.
 */
public class PistonStructureResolver {
    private static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            boolean destroyed = state.getBlock() instanceof DoorBlock || state.getBlock() instanceof LiquidBlock;
            if (!extending) {
                if (!destroyed && isMovable(pos, state)) toPush.add(pos);
                return true;
            }
            if (destroyed) {
                toDestroy.add(pos);
                return true;
            }
            if (!isMovable(pos, state) || toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    private boolean isMovable(BlockPos pos, BlockState state) {
        return level.getBlockEntity(pos) == null && !(state.getBlock() instanceof PistonBaseBlock) && !state.is(Blocks.PISTON_HEAD);
    }

    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
    public Direction getPushDirection() { return pushDirection; }
}
