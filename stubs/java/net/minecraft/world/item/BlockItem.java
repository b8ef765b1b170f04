// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** Places its block against the clicked face. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos target = context.getClickedPos().relative(context.getClickedFace());
        if (!context.getLevel().getBlockState(target).isAir()) return InteractionResult.FAIL;
        context.getLevel().setBlock(target, block.defaultBlockState(), 11);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
