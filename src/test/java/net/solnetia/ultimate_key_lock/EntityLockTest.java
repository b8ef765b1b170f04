/*
 * Exercises locks on chest minecarts and chest boats. A key used on a cart locks it to that
 * player, names the key and marks the cart in the client entity cache. Other players are refused
 * both by the player interaction and by the entity's own interact, and using the key again
 * unlocks. A boat locks only while sneaking, because a plain click boards it. A master lock lets
 * its owner open it empty-handed. Discarding a locked cart releases the lock and strips every copy
 * of its key, but unloading with its chunk keeps both.
 */
package net.solnetia.ultimate_key_lock;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 6: chest minecarts and chest boats are locked, refused and unlocked; a removed one frees its key. */
class EntityLockTest extends ModTestBase {
    /**
     * Serves both as the spawn position and as the hit vector passed to interact.
     */
    private static final Vec3 HIT = new Vec3(0.5, 64, 0.5);

    private <T extends Entity> T spawn(T entity) {
        entity.setPos(HIT.x(), HIT.y(), HIT.z());
        level.addFreshEntity(entity);
        return entity;
    }

    private MinecartChest lockedCart(ItemStack key) {
        MinecartChest cart = spawn(new MinecartChest(level));
        alice.setItemInHand(MAIN_HAND, key);
        // Using the key on a cart has to return SUCCESS for the tests that build on it.
        assertEquals(InteractionResult.SUCCESS, alice.interactOn(cart, MAIN_HAND));
        return cart;
    }

    @Test
    void keyLocksAndUnlocksChestMinecart() {
        MinecartChest cart = lockedCart(key());
        assertTrue(locks().isEntityLocked(cart.getUUID()));
        assertEquals(alice.getUUID(), locks().getEntityOwner(cart.getUUID()));
        assertEquals("Key to Minecart with Chest", name(held(alice)));
        assertTrue(ClientEntityLockCache.isLocked(cart.getUUID()));

        // Bob is refused by the use event and by the minecart's own interact.
        bob.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.FAIL, bob.interactOn(cart, MAIN_HAND));
        assertEquals(InteractionResult.FAIL, cart.interact(bob, MAIN_HAND, HIT));
        assertNull(bob.getOpenContainer());

        // Alice still holds the key now bound to this cart, so using it again unlocks the cart.
        alice.interactOn(cart, MAIN_HAND);
        assertFalse(locks().isEntityLocked(cart.getUUID()));
        assertFalse(ClientEntityLockCache.isLocked(cart.getUUID()));
        assertNull(name(held(alice)));
        bob.interactOn(cart, MAIN_HAND);
        assertSame(cart, bob.getOpenContainer());
    }

    @Test
    void chestBoatOnlyWhileSneaking() {
        ChestBoat boat = spawn(new ChestBoat(level));
        alice.setItemInHand(MAIN_HAND, key());
        // Without sneaking the click boards the boat instead of locking it.
        alice.interactOn(boat, MAIN_HAND);
        assertFalse(locks().isEntityLocked(boat.getUUID()));
        assertSame(boat, alice.getVehicle());

        alice.setShiftKeyDown(true);
        alice.interactOn(boat, MAIN_HAND);
        assertTrue(locks().isEntityLocked(boat.getUUID()));

        // Bob may still board it, but not open its chest.
        bob.interactOn(boat, MAIN_HAND);
        assertSame(boat, bob.getVehicle());
        bob.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, boat.interact(bob, MAIN_HAND, HIT));
        assertNull(bob.getOpenContainer());
    }

    @Test
    void masterLockLetsItsOwnerIn() {
        MinecartChest cart = lockedCart(ominousKey());
        alice.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the owner's click opens the master-locked cart, with the vault
        // shutter sound, while Bob is still refused.
        alice.interactOn(cart, MAIN_HAND);
        assertSame(cart, alice.getOpenContainer());
        assertTrue(level.getPlayedSounds().contains(SoundEvents.VAULT_OPEN_SHUTTER));
        assertEquals(InteractionResult.FAIL, bob.interactOn(cart, MAIN_HAND));
    }

    @Test
    void removingLockedMinecartFreesItsKey() {
        MinecartChest cart = lockedCart(key());
        ItemStack key = held(alice);
        // The id is read before the cart is removed, to show afterwards that the reset keeps the
        // same id.
        int keyId = KeyUtils.getKeyId(key);
        // Copies of the key on the ground, in a chest and in Alice's client.
        ItemEntity dropped = new ItemEntity(level, 5, 64, 5, key.copy());
        level.addFreshEntity(dropped);
        BlockPos chestPos = new BlockPos(3, 64, 3);
        place(chestPos, Blocks.CHEST, Map.of());
        Container chest = (Container) level.getBlockEntity(chestPos);
        chest.setItem(0, key.copy());
        ItemStack clientKey = key.copy();
        alice.connection.client.player.getInventory().setItem(0, clientKey);

        // discard removes the cart for good, which releases the lock and strips the four copies
        // checked below.
        cart.discard();
        assertFalse(locks().isEntityLocked(cart.getUUID()));
        assertFalse(locks().isBound(keyId));
        assertFalse(ClientEntityLockCache.isLocked(cart.getUUID()));
        for (ItemStack copy : new ItemStack[]{key, dropped.getItem(), chest.getItem(0), clientKey}) {
            assertNull(name(copy));
            assertNull(copy.get(DataComponents.LORE));
            assertNull(copy.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        }
        assertEquals(keyId, KeyUtils.getKeyId(key));
    }

    @Test
    void minecartUnloadedWithItsChunkKeepsItsLock() {
        MinecartChest cart = lockedCart(key());
        // Unloading with the chunk is not a removal from the world, so the lock and the key name
        // remain.
        cart.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertTrue(locks().isEntityLocked(cart.getUUID()));
        assertEquals("Key to Minecart with Chest", name(held(alice)));
    }
}
