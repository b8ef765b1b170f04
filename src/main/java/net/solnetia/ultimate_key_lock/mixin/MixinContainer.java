/*
 * Adds a lock check at the start of the two item-transfer queries that Container declares, so a
 * locked container answers false to both placing and taking. Each hook first finds the server-side
 * lock store through the container's level, then asks whether the container is locked, by block
 * position for block entities and by UUID for entities. On the client, or for a container that is
 * neither kind, the vanilla answer stands.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.solnetia.ultimate_key_lock.LockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks item placement and removal through {@link Container#canPlaceItem} and
 * {@link Container#canTakeItem} on locked block-entity and entity containers.
 * Injecting into the {@link Container} interface itself makes the guard apply
 * regardless of the implementing class.
 */
@Mixin(Container.class)
public interface MixinContainer {

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void blockLockedCanPlace(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        LockManager locks = resolveLocks(this);
        // A null store means a client level, a block entity with no level, or a container of
        // another kind, so vanilla decides.
        if (locks == null) return;
        if (isContainerLocked(this, locks)) cir.setReturnValue(false);
    }

    @Inject(method = "canTakeItem", at = @At("HEAD"), cancellable = true)
    private void blockLockedCanTake(Container container, int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        LockManager locks = resolveLocks(this);
        if (locks == null) return;
        if (isContainerLocked(this, locks)) cir.setReturnValue(false);
    }

    /**
     * Returns null unless the container is a block entity or an entity sitting in a ServerLevel.
     */
    private static LockManager resolveLocks(Object container) {
        if (container instanceof BlockEntity be && be.getLevel() instanceof ServerLevel sl)
            return LockManager.get(sl);
        if (container instanceof Entity e && e.level() instanceof ServerLevel sl)
            return LockManager.get(sl);
        return null;
    }

    /**
     * Any container that is neither a block entity nor an entity counts as unlocked.
     */
    private static boolean isContainerLocked(Object container, LockManager locks) {
        if (container instanceof BlockEntity be)
            return locks.isLocked(be.getBlockPos());
        if (container instanceof Entity e)
            return locks.isEntityLocked(e.getUUID());
        return false;
    }
}
