// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A copper golem's work: it picks a container to carry items to or from, and keeps it while it stays valid. */
public class TransportItemsBetweenContainers {
    private TransportItemTarget target;

    /** The golem takes the container at the position as its target, unless it is locked; true when it did. */
    public boolean pickTarget(Level level, PathfinderMob body, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container container)) return false;
        TransportItemTarget candidate = new TransportItemTarget(pos, container, blockEntity, level.getBlockState(pos));
        if (isContainerLocked(candidate)) return false;
        target = candidate;
        return true;
    }

    /** Vanilla lock codes are not modelled here: no container is locked by the game itself. */
    private boolean isContainerLocked(TransportItemTarget target) {
        return false;
    }

    /** The target is still there. */
    public boolean hasValidTarget(Level level, PathfinderMob body) {
        return target != null && level.getBlockEntity(target.pos()) == target.blockEntity();
    }

    public record TransportItemTarget(BlockPos pos, Container container, BlockEntity blockEntity, BlockState state) {
    }
}
