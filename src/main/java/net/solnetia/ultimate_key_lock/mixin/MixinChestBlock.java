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
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.solnetia.ultimate_key_lock.ClientLockCache;
import net.solnetia.ultimate_key_lock.LockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Handles right-clicks on locked vanilla chests.
 */
@Mixin({ChestBlock.class})
public class MixinChestBlock {

    // Holding a Trial Key or Ominous Trial Key consumes the click on the client, so the
    // chest is not opened there.
    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void preventLockedChestOpen(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // The client decides from ClientLockCache alone and always returns before the server
        // branch, whose cast to ServerLevel is only valid on the server.
        if (level.isClientSide()) {
            if (isHoldingKey(player)) {
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            if (ClientLockCache.isLocked(pos)) {
                // Master-lock owner: permit client input (return without cancelling).
                // The server is authoritative; the client only predicts.
                if (ClientLockCache.isMasterLock(pos) && ClientLockCache.isOwner(pos)) {
                    return;
                }
                // Not permitted: swing and return CONSUME.
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                cir.setReturnValue(InteractionResult.CONSUME);
            }
            return;
        }

        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isLocked(pos)) return;

        // The master-lock owner always passes through their own lock.
        if (locks.isMasterLock(pos) && player.getUUID().equals(locks.getOwner(pos))) {
            return;
        }

        // Everyone else is refused, including the owner of a lock that is not a master lock.
        cir.setReturnValue(InteractionResult.FAIL);
    }

    // Checks if the player currently holds a Trial Key in the main hand.
    private static boolean isHoldingKey(Player player) {
        // Only the main hand counts; a key held in the off hand does not consume the click.
        Item held = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        // Reference comparison suffices because each Items entry is a single shared instance.
        return held == Items.TRIAL_KEY || held == Items.OMINOUS_TRIAL_KEY;
    }
}
