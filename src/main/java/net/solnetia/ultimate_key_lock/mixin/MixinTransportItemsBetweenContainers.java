/*
 * Keeps mobs running TransportItemsBetweenContainers away from containers locked through
 * LockManager. The first hook adds those locks to vanilla's own lock test. The second drops the
 * mob's current target once that target is locked, so a lock set mid-trip also stops it.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.TransportItemsBetweenContainers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.solnetia.ultimate_key_lock.LockManager;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TransportItemsBetweenContainers.class)
public class MixinTransportItemsBetweenContainers {
    /**
     * Shadows the behaviour's current target, which may be null.
     */
    @Shadow private TransportItemsBetweenContainers.@Nullable TransportItemTarget target;

    @Inject(method = "isContainerLocked", at = @At("HEAD"), cancellable = true)
    private void blockModLocked(TransportItemsBetweenContainers.TransportItemTarget target, CallbackInfoReturnable<Boolean> cir) {
        // Only BaseContainerBlockEntity targets on a server level are checked; an unlocked result
        // never overrides a vanilla true.
        if (target.blockEntity() instanceof BaseContainerBlockEntity be) {
            if (be.getLevel() instanceof ServerLevel sl) {
                if (LockManager.get(sl).isLocked(be.getBlockPos())) {
                    cir.setReturnValue(true);
                }
            }
        }
    }

    @Inject(method = "hasValidTarget", at = @At("HEAD"), cancellable = true)
    private void invalidateLockedTarget(Level level, PathfinderMob body, CallbackInfoReturnable<Boolean> cir) {
        if (target == null) return;
        if (target.blockEntity() instanceof BaseContainerBlockEntity be) {
            if (be.getLevel() instanceof ServerLevel sl) {
                if (LockManager.get(sl).isLocked(be.getBlockPos())) {
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
