// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Five slots; each tick it puts one item into the container below and takes one from the container above. */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    public HopperBlockEntity(BlockPos pos) {
        super(pos, 5);
    }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        Container below = getContainerAt(level, pos.below());
        if (below != null) {
            for (int i = 0; i < hopper.getContainerSize(); i++) {
                if (!hopper.getItem(i).isEmpty() && moveOne(hopper, i, below)) break;
            }
        }
        Container above = getContainerAt(level, pos.above());
        if (above != null) {
            for (int i = 0; i < above.getContainerSize(); i++) {
                ItemStack stack = above.getItem(i);
                if (!stack.isEmpty() && above.canTakeItem(hopper, i, stack) && moveOne(above, i, hopper)) break;
            }
        }
    }

    /** The block entity container at the position, or else a container entity there. */
    public static Container getContainerAt(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof Container container) return container;
        List<Entity> entities = level.getEntities(null, new AABB(pos), e -> e instanceof Container);
        return entities.isEmpty() ? null : (Container) entities.get(0);
    }

    private static boolean moveOne(Container from, int slot, Container to) {
        ItemStack stack = from.getItem(slot);
        for (int j = 0; j < to.getContainerSize(); j++) {
            ItemStack there = to.getItem(j);
            if (!to.canPlaceItem(j, stack)) continue;
            if (there.isEmpty()) {
                to.setItem(j, stack.split(1));
                return true;
            }
            if (ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < 64) {
                there.grow(1);
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
