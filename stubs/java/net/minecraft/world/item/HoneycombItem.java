// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopperBlocks;
import net.minecraft.world.level.block.state.BlockState;

/** Waxes a copper block. */
public class HoneycombItem extends Item {
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        Block waxed = WeatheringCopperBlocks.waxedOf(state.getBlock());
        if (waxed == null) return InteractionResult.PASS;
        // No wax-on level event or sound, unlike Minecraft.
        context.getLevel().setBlock(context.getClickedPos(), waxed.withPropertiesOf(state), 11);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
