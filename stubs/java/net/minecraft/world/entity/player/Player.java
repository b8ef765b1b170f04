// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.util.Prediction;

/**
 * A player, on the server or on a client. Its actions follow the game's order: the Fabric event
 * first, then the block, entity or item.
 */
public class Player extends Entity {
    public static final EntityType<Player> TYPE = new EntityType<>("player");
    private final Inventory inventory = new Inventory();
    private boolean shiftKeyDown;
    private boolean creative;
    private Container openContainer;
    private Entity vehicle;
    private int swings;

    public Player(Level level, UUID uuid) {
        super(TYPE, level);
        setUUID(uuid);
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSecondaryUseActive() { return shiftKeyDown; }
    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    public Container getOpenContainer() { return openContainer; }
    public Entity getVehicle() { return vehicle; }
    public int getSwings() { return swings; }

    public void openMenu(Container container) { openContainer = container; }
    public void startRiding(Entity entity) { vehicle = entity; }
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) { swings++; }

    /**
     * throwRandomly and prediction are ignored and the item gets no motion, unlike Minecraft's
     * thrown drop.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /**
     * A right-click on a block: the use event, then the block (main hand only, and not when
     * sneaking with an item), then the item.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = getItemInHand(hand);
        boolean handsBusy = !getItemInHand(InteractionHand.MAIN_HAND).isEmpty() || !getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        if (hand == InteractionHand.MAIN_HAND && !(isSecondaryUseActive() && handsBusy)) {
            // Only useWithoutItem runs here, while Minecraft first gives the block useItemOn with
            // the held stack.
            result = level().getBlockState(hit.getBlockPos()).useWithoutItem(level(), this, hit);
            if (result.consumesAction() || stack.isEmpty()) return result;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    /** A right-click on an entity: the use event, then the entity. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
        if (result != InteractionResult.PASS) return result;
        // Only the entity is asked, while Minecraft then lets the held item act on a living
        // entity.
        return entity.interact(this, hand, new Vec3(entity.getX(), entity.getY(), entity.getZ()));
    }

    /** Mining a block to its end: the attack event, the break progress, the break event, then air. */
    public boolean destroyBlock(BlockPos pos) {
        if (AttackBlockCallback.EVENT.invoker().interact(this, level(), InteractionHand.MAIN_HAND, pos, Direction.UP) != InteractionResult.PASS) {
            return false;
        }
        BlockState state = level().getBlockState(pos);
        if (!creative && state.getDestroyProgress(this, level(), pos) <= 0) return false;
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level(), this, pos, state, level().getBlockEntity(pos))) {
            return false;
        }
        // Only sets air, with no drops and no PlayerBlockBreakEvents.AFTER, which Fabric fires
        // after a real break.
        return level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
