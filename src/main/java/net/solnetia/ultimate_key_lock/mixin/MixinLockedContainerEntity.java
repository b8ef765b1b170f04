/*
 * Guards interact on chest minecarts and chest boats using the entity's UUID. The client predicts
 * the outcome from ClientEntityLockCache and consumes the click when a trial key is held or the
 * entity is locked for this player. The server asks LockManager and, for a locked entity, plays
 * feedback and returns FAIL. The owner of a master lock passes on both sides.
 */
package net.solnetia.ultimate_key_lock.mixin;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractChestBoat;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.solnetia.ultimate_key_lock.ClientEntityLockCache;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to prevent interaction with locked chest minecarts and chest boats.
 */
@Mixin(value = {MinecartChest.class, AbstractChestBoat.class})
public class MixinLockedContainerEntity {

    @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
    private void preventLockedEntityOpen(Player player, InteractionHand hand, Vec3 location, CallbackInfoReturnable<InteractionResult> cir) {
        Entity self = (Entity) (Object) this;

        // Chest boats only open their chest while sneaking; other clicks are left alone
        if (self instanceof AbstractChestBoat && !player.isShiftKeyDown()) return;

        UUID entityId = self.getUUID();
        Level level = self.level();

        if (level.isClientSide()) {
            // Holding either trial key consumes the click on the client whether or not the entity
            // is locked; the server branch does not look at the held item.
            if (isHoldingKey(player)) {
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            if (ClientEntityLockCache.isLocked(entityId)) {
                if (ClientEntityLockCache.isMasterLock(entityId) && ClientEntityLockCache.isOwner(entityId)) {
                    return;
                }
                // Swings the main hand and consumes the click so the chest is not opened locally.
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                cir.setReturnValue(InteractionResult.CONSUME);
            }
            // Unlocked entities leave cir untouched, so the original interact runs.
            return;
        }

        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isEntityLocked(entityId)) return;

        // equals is called on the player's UUID, so a null owner simply fails the comparison.
        if (locks.isEntityMasterLock(entityId) && player.getUUID().equals(locks.getEntityOwner(entityId))) return;

        KeyLockEvents.playLockedFeedbackAt((ServerLevel) level, self.getX(), self.getY(), self.getZ());
        cir.setReturnValue(InteractionResult.FAIL);
    }

    // Only the main hand counts; a key in the off hand is ignored.
    private static boolean isHoldingKey(Player player) {
        var held = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        return held == Items.TRIAL_KEY || held == Items.OMINOUS_TRIAL_KEY;
    }
}
