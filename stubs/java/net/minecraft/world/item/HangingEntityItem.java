// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

/** Hangs its entity (an item frame) on the clicked side of a block. */
public class HangingEntityItem extends Item {
    private final EntityType<?> type;

    public HangingEntityItem(EntityType<?> type) {
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getClickedFace().getStepY() != 0) return InteractionResult.FAIL;
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = new Entity(type, context.getLevel());
        entity.setPos(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
        context.getLevel().addFreshEntity(entity);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
