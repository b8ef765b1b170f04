package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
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
 * Handles right-clicks, redstone changes, and programmatic open/close on locked doors.
 */
@Mixin(DoorBlock.class)
public class MixinDoorBlock {

    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void preventLockedDoorUse(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // Normalized before the side split so the client prediction and the server check read the
        // same lower-half entry.
        BlockPos checkPos = normalize(state, pos); // reads base-half lock
        if (level.isClientSide()) {
            if (isHoldingKey(player)) {
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            if (ClientLockCache.isLocked(checkPos)) {
                // Master-lock owner: permit client input (return without cancelling).
                // The server is authoritative; the client only predicts.
                if (ClientLockCache.isMasterLock(checkPos) && ClientLockCache.isOwner(checkPos)) {
                    return;
                }
                // Not permitted: swing and return CONSUME.
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                cir.setReturnValue(InteractionResult.CONSUME);
            }
            return;
        }
        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isLocked(checkPos)) return;
        if (locks.isMasterLock(checkPos) && player.getUUID().equals(locks.getOwner(checkPos))) {
            // Set only on this owner path, which goes on into the vanilla body, so the RETURN hook
            // below runs to clear it.
            OwnerOpenFlag.set();
            return; // Master-lock owner is a permitted opener
        }
        // A plain lock that is not a master lock refuses even its owner.
        cir.setReturnValue(InteractionResult.FAIL);
    }

    // Clear the flag once the use-flow completes so it cannot leak into later calls.
    @Inject(method = "useWithoutItem", at = @At("RETURN"))
    private void clearOwnerOpenFlag(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        OwnerOpenFlag.clear();
    }

    // A locked door only opens without a source entity when it has a master lock,
    // or for a player who owns its master lock.
    @Inject(method = "setOpen", at = @At("HEAD"), cancellable = true)
    private void preventLockedDoorOpen(@Nullable Entity sourceEntity, Level level, BlockState state, BlockPos pos, boolean shouldOpen, CallbackInfo ci) {
        BlockPos checkPos = normalize(state, pos); // reads base-half lock
        if (level.isClientSide()) {
            if (!ClientLockCache.isLocked(checkPos)) return;
            // Mirrors the server rules below, so the client does not show a move that the server
            // cancels.
            if (sourceEntity == null && ClientLockCache.isMasterLock(checkPos)) return;
            if (sourceEntity instanceof Player player
                    && ClientLockCache.isMasterLock(checkPos) && ClientLockCache.isOwner(checkPos)) return;
            ci.cancel();
            return;
        }
        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isLocked(checkPos)) return;
        // Without a source entity, only master locks let the door move.
        if (sourceEntity == null && locks.isMasterLock(checkPos)) return;
        // Master-lock owner opening the door themselves.
        if (sourceEntity instanceof Player player
                && locks.isMasterLock(checkPos) && player.getUUID().equals(locks.getOwner(checkPos))) return;
        // Non-player entities, and players who do not own a master lock, never move a locked door.
        ci.cancel();
    }

    @Inject(method = "neighborChanged", at = @At("HEAD"), cancellable = true)
    private void preventRedstoneOpenDoor(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston, CallbackInfo ci) {
        BlockPos checkPos = normalize(state, pos);
        // Only the server cancels; client neighbor updates run the vanilla logic.
        if (!level.isClientSide() && LockManager.get((ServerLevel) level).isLocked(checkPos)) {
            // Only attempted-open feedback; don't spam on every neighbor update.
            if (level.hasNeighborSignal(pos)) {
                KeyLockEvents.playLockedFeedback((ServerLevel) level, checkPos);
            }
            // Cancelled on every update, powered or not, so a locked door neither opens nor closes
            // from redstone.
            ci.cancel();
        }
    }

    // Top half of a 2-tall door stores no lock entry; the base half (lower) owns it.
    private static BlockPos normalize(BlockState state, BlockPos pos) {
        // States without the half property pass through unchanged.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            // Example: an upper half at y=65 reads the entry at y=64.
            return pos.below();
        }
        return pos;
    }

    // Checks if the player holds a Trial Key or Ominous Trial Key in the main hand.
    private static boolean isHoldingKey(Player player) {
        // Only the main hand counts; a key held in the off hand does not consume the click.
        Item held = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        return held == Items.TRIAL_KEY || held == Items.OMINOUS_TRIAL_KEY;
    }

}
