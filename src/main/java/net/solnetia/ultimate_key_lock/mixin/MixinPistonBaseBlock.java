package net.solnetia.ultimate_key_lock.mixin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.solnetia.ultimate_key_lock.ClientLockCache;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps locks attached to blocks when pistons move them.
 *
 * Hooks {@code moveBlocks} at HEAD to read what is about to move before anything is touched.
 * If a locked trapdoor and its locked partner trapdoor are affected, the move is cancelled.
 * Otherwise locks on moved trapdoors and fence gates are carried to their new positions, and
 * locks on destroyed ones are removed.
 */
@Mixin(PistonBaseBlock.class)
public abstract class MixinPistonBaseBlock {

    /**
     * Lock data captured before anything is unlocked, so the new lock keeps the key id, master
     * flag and owner.
     */
    private record MovedLock(BlockPos newPos, int keyId, boolean master, UUID owner) {}

    @Inject(method = "moveBlocks", at = @At("HEAD"), cancellable = true)
    private void ukl$remapLocksBeforeMove(Level level, BlockPos pistonPos, Direction direction, boolean extending,
                                           CallbackInfoReturnable<Boolean> cir) {
        // The client path only decides whether to cancel and never changes locks. ClientLockCache
        // gives no key id, so any two locked partners cancel here. The server also requires
        // matching key ids.
        if (level.isClientSide()) {
            // When retracting, remove the piston head before resolving, as the server path does.
            if (!extending) {
                BlockPos armPos = pistonPos.relative(direction);
                if (level.getBlockState(armPos).is(Blocks.PISTON_HEAD)) {
                    // Same flags as the server path, so both sides resolve the structure from the
                    // same world state.
                    level.setBlock(armPos, Blocks.AIR.defaultBlockState(), 276);
                }
            }

            PistonStructureResolver clientResolver = new PistonStructureResolver(level, pistonPos, direction, extending);
            // If the structure cannot resolve, the move is left to vanilla.
            if (!clientResolver.resolve()) return;

            Set<BlockPos> clientAffected = new HashSet<>(clientResolver.getToPush());
            clientAffected.addAll(clientResolver.getToDestroy());

            for (BlockPos pos : clientAffected) {
                BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof TrapDoorBlock)) continue;
                if (!ClientLockCache.isLocked(pos)) continue;

                BlockPos partnerPos = findLinkedTrapDoorPos(level, pos, state);
                if (partnerPos == null) continue;
                if (!ClientLockCache.isLocked(partnerPos)) continue;

                // Both members locked — cancel client-side.
                cir.setReturnValue(false);
                cir.cancel();
                return;
            }
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;

        // When retracting, remove the piston head before resolving the structure.
        if (!extending) {
            BlockPos armPos = pistonPos.relative(direction);
            if (level.getBlockState(armPos).is(Blocks.PISTON_HEAD)) {
                level.setBlock(armPos, Blocks.AIR.defaultBlockState(), 276);
            }
        }

        PistonStructureResolver resolver = new PistonStructureResolver(level, pistonPos, direction, extending);
        if (!resolver.resolve()) return; // move will fail regardless; nothing to track

        LockManager locks = LockManager.get(serverLevel);

        Set<BlockPos> pushSet = new HashSet<>(resolver.getToPush());
        Set<BlockPos> destroySet = new HashSet<>(resolver.getToDestroy());
        // A position in both sets appears twice; the check below only reads, so this is harmless.
        List<BlockPos> allAffected = new ArrayList<>(pushSet);
        allAffected.addAll(destroySet);

        // --- Linked-trapdoor check (before any mutation) ---
        for (BlockPos pos : allAffected) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof TrapDoorBlock)) continue;
            if (!locks.isLocked(pos)) continue;

            BlockPos partnerPos = findLinkedTrapDoorPos(level, pos, state);
            if (partnerPos == null) continue;
            if (!locks.isLocked(partnerPos)) continue;
            // Partners locked with different key ids do not stop the move.
            if (locks.getLockId(partnerPos) != locks.getLockId(pos)) continue;

            // Both members locked, same key. Cancel the move outright and
            // re-send both blocks so clients show their true state.
            for (BlockPos resyncPos : new BlockPos[]{pos, partnerPos}) {
                BlockState trueState = level.getBlockState(resyncPos);
                // Clients cancel on any two locked partners, so both blocks are re-sent to correct
                // any client prediction.
                serverLevel.sendBlockUpdated(resyncPos, trueState, trueState, Block.UPDATE_ALL);
            }
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }

        // When retracting, this is the opposite of the piston's facing; every pushed block ends
        // one step along it.
        Direction pushDirection = resolver.getPushDirection();

        // --- Collect locks to move (do NOT mutate LockManager yet) ---
        List<BlockPos> clearedOld = new ArrayList<>();
        List<MovedLock> toRelock = new ArrayList<>();

        // States are read at the old positions because this runs before vanilla moves anything.
        // Only trapdoors and fence gates carry their lock. Other locked blocks keep the lock at
        // their old position.
        for (BlockPos pos : resolver.getToPush()) {
            BlockState state = level.getBlockState(pos);
            if (!isTrackedBlock(state)) continue;
            if (!locks.isLocked(pos)) continue;
            BlockPos newPos = pos.relative(pushDirection);
            // Example: a locked gate at (0,64,0) pushed east is relocked at (1,64,0) with the same
            // key id, master flag and owner.
            toRelock.add(new MovedLock(newPos, locks.getLockId(pos), locks.isMasterLock(pos), locks.getOwner(pos)));
            clearedOld.add(pos);
        }

        // Destroyed trapdoors and gates lose their lock and are never relocked.
        for (BlockPos pos : resolver.getToDestroy()) {
            BlockState state = level.getBlockState(pos);
            if (!isTrackedBlock(state)) continue;
            if (!locks.isLocked(pos)) continue;
            clearedOld.add(pos);
        }

        // With no tracked locked block affected, vanilla proceeds without any lock change.
        if (clearedOld.isEmpty()) return;

        // --- Unlock old positions FIRST, then lock new positions ---
        // Two separate passes so that a new position that coincides with another moved block's
        // old position is not unlocked again afterwards.
        for (BlockPos oldPos : clearedOld) {
            locks.unlock(oldPos);
            // Hoppers are invalidated at both the old and the new positions, since lock state
            // changes at each.
            KeyLockEvents.invalidateAdjacentHoppers(serverLevel, oldPos);
            KeyLockEvents.syncLock(serverLevel, oldPos, false, false, null);
        }
        for (MovedLock moved : toRelock) {
            locks.lock(moved.newPos(), moved.keyId(), moved.owner(), moved.master());
            KeyLockEvents.invalidateAdjacentHoppers(serverLevel, moved.newPos());
            KeyLockEvents.syncLock(serverLevel, moved.newPos(),
                    true, moved.master(), moved.owner());
        }
    }

    /**
     * Returns the adjacent trapdoor that would pair with the trapdoor at {@code pos}.
     * Returns null if no pairable trapdoor exists at the position.
     */
    private static BlockPos findLinkedTrapDoorPos(Level level, BlockPos pos, BlockState state) {
        // Precondition: state is a trapdoor. getValue throws for states without these properties.
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);

        // The partner in a trapdoor pair sits directly in front of this one.
        BlockPos neighbourPos = pos.relative(facing);
        BlockState neighbourState = level.getBlockState(neighbourPos);

        // Example: a bottom trapdoor facing north at z=5 pairs only with a bottom trapdoor facing
        // south at z=4.
        if (neighbourState.getBlock() instanceof TrapDoorBlock
                && neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing.getOpposite()
                && neighbourState.getValue(BlockStateProperties.HALF) == half) {
            return neighbourPos;
        }
        return null;
    }

    /**
     * Only these block types have their locks carried or removed by piston moves.
     */
    private static boolean isTrackedBlock(BlockState state) {
        return state.getBlock() instanceof TrapDoorBlock
                || state.getBlock() instanceof FenceGateBlock;
    }

}
