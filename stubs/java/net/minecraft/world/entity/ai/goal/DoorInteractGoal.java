// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;

/** A mob's goal at a door: the door in the block the mob stands in, or the block above. */
public abstract class DoorInteractGoal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;

    protected DoorInteractGoal(Mob mob) {
        this.mob = mob;
    }

    public boolean canUse() {
        for (BlockPos pos : new BlockPos[]{mob.blockPosition(), mob.blockPosition().above()}) {
            if (mob.level().getBlockState(pos).getBlock() instanceof DoorBlock) {
                doorPos = pos;
                return true;
            }
        }
        return false;
    }
}
