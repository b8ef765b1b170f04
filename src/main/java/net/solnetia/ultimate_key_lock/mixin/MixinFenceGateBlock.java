/*
 * Guards fence gates against clicks and redstone while locked, with the client predicting the
 * outcome and the server deciding it. On the client, ClientLockCache decides whether a click is
 * swallowed; on the server, LockManager decides. A click by the master-lock owner raises
 * OwnerOpenFlag before vanilla runs, and the RETURN hook clears it once the use call ends. Gates
 * are one block tall, so positions are checked as given, with no half normalization.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.solnetia.ultimate_key_lock.ClientLockCache;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.OwnerOpenFlag;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Handles right-clicks and redstone changes on locked fence gates.
 */
@Mixin(FenceGateBlock.class)
public class MixinFenceGateBlock {

    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void preventLockedFenceGateUse(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        if (level.isClientSide()) {
            // A held Trial Key takes the click on the client before any lock check; the server
            // branch below has no such key check.
            if (isHoldingKey(player)) {
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            if (ClientLockCache.isLocked(pos)) {
                // Master-lock owner: permit client input (return without cancelling).
                // See the door mixin for the server-authoritative rationale.
                if (ClientLockCache.isMasterLock(pos) && ClientLockCache.isOwner(pos)) {
                    return;
                }
                // Not permitted: swing and return CONSUME.
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                // CONSUME marks the click as handled on the client, so the gate does not toggle
                // there.
                cir.setReturnValue(InteractionResult.CONSUME);
            }
            return;
        }
        LockManager locks = LockManager.get((ServerLevel) level);
        // Unlocked gates fall through to vanilla handling untouched.
        if (!locks.isLocked(pos)) return;
        // Both tests must pass: the owner of a non-master lock, or a stranger at a master lock,
        // still gets FAIL.
        if (locks.isMasterLock(pos) && player.getUUID().equals(locks.getOwner(pos))) {
            // The flag stays raised while vanilla's use body runs for this owner click, until the
            // RETURN hook clears it.
            OwnerOpenFlag.set();
            return;
        }
        // FAIL replaces the vanilla result and skips its body, so the gate keeps its state.
        cir.setReturnValue(InteractionResult.FAIL);
    }

    @Inject(method = "useWithoutItem", at = @At("RETURN"))
    private void clearOwnerOpenFlag(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // Clearing after each completed call keeps one owner click from marking later, unrelated
        // calls.
        OwnerOpenFlag.clear();
    }

    // Locked fence gates ignore neighbor updates; a redstone signal plays the locked feedback.
    @Inject(method = "neighborChanged", at = @At("HEAD"), cancellable = true)
    private void preventRedstoneOpenFenceGate(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston, CallbackInfo ci) {
        // Cancelling the whole update stops vanilla from matching the gate to its redstone power,
        // so a signal neither opens nor closes it; clients are not checked here.
        if (!level.isClientSide() && LockManager.get((ServerLevel) level).isLocked(pos)) {
            // Feedback plays only while a signal is present; other neighbor changes are cancelled
            // silently.
            if (level.hasNeighborSignal(pos)) {
                KeyLockEvents.playLockedFeedback((ServerLevel) level, pos);
            }
            ci.cancel();
        }
    }

    // Checks if the player holds a Trial Key or Ominous Trial Key in the main hand.
    private static boolean isHoldingKey(Player player) {
        // Only the main hand counts; a key in the off hand does not take the click.
        Item held = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        return held == Items.TRIAL_KEY || held == Items.OMINOUS_TRIAL_KEY;
    }
}
