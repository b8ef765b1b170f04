// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A block entity with a container of its own. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items;

    protected BaseContainerBlockEntity(BlockPos pos, int size) {
        super(pos);
        items = new SimpleContainer(size);
    }

    @Override
    public int getContainerSize() { return items.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }
}
