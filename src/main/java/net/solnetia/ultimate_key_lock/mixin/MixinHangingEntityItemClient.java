/*
 * On the client, cancels placement of a hanging-entity item at the start of useOn when the clicked
 * block is locked in ClientLockCache, returning PASS so nothing is placed. Before the cache is
 * asked, server calls and players with secondary use active drop out. normalizePos turns the
 * clicked position into the key used for every cache lookup.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.solnetia.ultimate_key_lock.ClientLockCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side prediction for placing hanging entities (item frames etc.) against a locked surface.
 */
@Mixin(HangingEntityItem.class)
public class MixinHangingEntityItemClient {

    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void lockHangingEntityUseOnClient(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        Level level = context.getLevel();
        // On the server this returns without setting a result, so useOn there runs unchanged.
        if (!level.isClientSide()) return;

        // A null player does not skip the check; only a present player with secondary use active
        // bypasses it.
        if (context.getPlayer() != null && context.getPlayer().isSecondaryUseActive()) return;

        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // Clicking the upper half of a door at y=65 checks the lock stored at y=64.
        BlockPos checkPos = normalizePos(state, pos);

        if (!ClientLockCache.isLocked(checkPos)) return;

        // Only the owner of a master lock keeps normal placement; for other locks everyone is
        // blocked, the owner included.
        if (ClientLockCache.isMasterLock(checkPos)) {
            if (ClientLockCache.isOwner(checkPos)) return;
        }

        cir.setReturnValue(InteractionResult.PASS);
    }

    private static BlockPos normalizePos(BlockState state, BlockPos pos) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }
}
