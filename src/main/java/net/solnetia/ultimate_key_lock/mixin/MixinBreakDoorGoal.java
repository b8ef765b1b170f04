package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.solnetia.ultimate_key_lock.LockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents Zombie from breaking locked doors.
 */
@Mixin(BreakDoorGoal.class)
public class MixinBreakDoorGoal {
     // ── boolean isZombieTargetingLockedDoor() ────────────────────────────────────
    // Checks whether the goal's door position is currently locked and the mob is a
    // Zombie, so we only block zombies — other door breakers are not affected.
    // ─────────────────────────────────────────────────────────────────────────────

    private boolean isZombieTargetingLockedDoor() {
        DoorInteractGoalAccessor self = (DoorInteractGoalAccessor) (Object) this;
        BlockPos doorPos = self.getDoorPos();
        Mob mob = self.getMob();

        if (doorPos == null || doorPos.equals(BlockPos.ZERO) || !(mob instanceof Zombie)) {
            return false;
        }

        Level level = mob.level();
        if (level.isClientSide()) return false;

        // If the targeted block is the upper half of a double door, check the base half.
        BlockState state = level.getBlockState(doorPos);
        BlockPos checkPos = (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER)
                ? doorPos.below() : doorPos;

        return LockManager.get((ServerLevel) level).isLocked(checkPos);
    }

    // ── boolean canUse() ─────────────────────────────────────────────────────────
    // canUse() decides whether this goal can start.
    // We add one extra condition: only allow breaking if the door is NOT locked.
    // ─────────────────────────────────────────────────────────────────────────────

    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void preventZombie_canUse(CallbackInfoReturnable<Boolean> cir) {
        // Only intercept if vanilla said "yes" — no need to do work otherwise.
        if (cir.getReturnValue() && isZombieTargetingLockedDoor()) {
            cir.setReturnValue(false);
        }
    }

    // ── boolean canContinueToUse() ────────────────────────────────────────────────
    // Even if the goal was started before the door was locked, the zombie must stop
    // hitting the door as soon as it is locked.
    // ─────────────────────────────────────────────────────────────────────────────

    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true)
    private void preventZombie_canContinue(CallbackInfoReturnable<Boolean> cir) {
        if (isZombieTargetingLockedDoor()) {
            cir.setReturnValue(false);
        }
    }

    // ── void tick() ───────────────────────────────────────────────────────────────
    // tick() advances the door breaking; it is cancelled entirely while the door is locked.
    // ─────────────────────────────────────────────────────────────────────────────

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void preventZombie_tick(CallbackInfo ci) {
        if (isZombieTargetingLockedDoor()) {
            ci.cancel();
        }
    }
}
