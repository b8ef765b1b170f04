package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.DoorInteractGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the door position and the mob of a door goal, read by {@link MixinBreakDoorGoal}.
 */
@Mixin(DoorInteractGoal.class)
public interface DoorInteractGoalAccessor {
    @Accessor("doorPos")
    BlockPos getDoorPos();

    @Accessor("mob")
    Mob getMob();
}
