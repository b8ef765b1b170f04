// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0 to 8 the hotbar) and the off-hand slot. */
public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 36;
    public int selected;

    public Inventory() {
        super(37);
    }

    public ItemStack getSelectedItem() { return getItem(selected); }

    /** The first main slot that holds the same item with the same components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < SLOT_OFFHAND; i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return i;
        }
        return -1;
    }

    /** Puts the stack in the first free main slot; false when there is none. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SLOT_OFFHAND; i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack);
                return true;
            }
        }
        return false;
    }
}
