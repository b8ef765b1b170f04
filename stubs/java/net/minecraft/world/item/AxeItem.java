// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopperBlocks;
import net.minecraft.world.level.block.state.BlockState;

/** Scrapes wax off a copper block, or else one stage of weathering. */
public class AxeItem extends Item {
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        Block scraped = WeatheringCopperBlocks.scrapedOf(state.getBlock());
        if (scraped == null) return InteractionResult.PASS;
        context.getLevel().setBlock(context.getClickedPos(), scraped.withPropertiesOf(state), 11);
        return InteractionResult.SUCCESS;
    }
}
