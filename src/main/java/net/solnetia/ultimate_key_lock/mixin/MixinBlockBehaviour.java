package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.solnetia.ultimate_key_lock.LockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Global server-side guards for locked blocks: a right-click without an item on a locked
 * position fails unless the player owns its master lock, and a locked block cannot be mined.
 */
@Mixin(BlockBehaviour.class)
public class MixinBlockBehaviour {

    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void lockUseWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        if (level.isClientSide()) return; // Lock data lives on the server.

        // A door top half carries no lock; its lock lives on the base half below.
        BlockPos checkPos = normalizePos(state, pos);
        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isLocked(checkPos)) return;

        // The owner always passes through their own master lock.
        if (locks.isMasterLock(checkPos) && player.getUUID().equals(locks.getOwner(checkPos))) return;

        cir.setReturnValue(InteractionResult.FAIL);
    }

    /**
     * Denies the mining of a locked block: a zero break-progress means breaking it never advances.
     */
    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true)
    private void lockDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        if (level instanceof ServerLevel serverLevel) {
            BlockPos checkPos = normalizePos(state, pos);
            if (LockManager.get(serverLevel).isLocked(checkPos)) {
                cir.setReturnValue(0f);
            }
        }
    }

    /** A door top half carries no lock; its lock lives on the base half below. */
    private static BlockPos normalizePos(BlockState state, BlockPos pos) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }
}
