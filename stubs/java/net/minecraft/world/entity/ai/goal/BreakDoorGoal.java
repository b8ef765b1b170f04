// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A mob hits a closed door for a while, then breaks it. */
public class BreakDoorGoal extends DoorInteractGoal {
    public static final int DOOR_BREAK_TIME = 240;
    private int breakTime;

    public BreakDoorGoal(Mob mob) {
        super(mob);
    }

    @Override
    public boolean canUse() {
        return super.canUse() && !mob.level().getBlockState(doorPos).getValue(BlockStateProperties.OPEN);
    }

    public void start() {
        breakTime = 0;
    }

    public boolean canContinueToUse() {
        return breakTime <= DOOR_BREAK_TIME && mob.level().getBlockState(doorPos).getBlock() instanceof DoorBlock;
    }

    public void tick() {
        breakTime++;
        if (breakTime == DOOR_BREAK_TIME) {
            mob.level().setBlock(doorPos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
