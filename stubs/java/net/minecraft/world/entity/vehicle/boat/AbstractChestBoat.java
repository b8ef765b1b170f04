// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A boat carrying a chest of 27 slots: sneaking opens the chest, otherwise the player boards it. */
public abstract class AbstractChestBoat extends Entity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    protected AbstractChestBoat(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (player.isSecondaryUseActive()) {
            player.openMenu(this);
        } else {
            player.startRiding(this);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public int getContainerSize() { return items.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }
}
