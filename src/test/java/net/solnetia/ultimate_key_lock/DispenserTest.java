/*
 * Exercises a dispenser facing east with a key in slot 0. One pulse locks the chest, chest cart or
 * door in front with no owner and names the key after it, and a second pulse with that key unlocks
 * it and clears the name. From a stack of two unbound keys, the one that gets bound is ejected in
 * front. A key bound elsewhere leaves the lock as it was. From two copies of the bound key,
 * unlocking leaves one in the dispenser.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 7: a dispenser holding a key locks or unlocks what is in front of it. */
class DispenserTest extends ModTestBase {
    private final BlockPos dispenserPos = new BlockPos(0, 65, 0);
    /**
     * The block in front, east of the dispenser at y 65, is what a pulse acts on. The block to the
     * west carries the redstone signal.
     */
    private final BlockPos front = dispenserPos.relative(Direction.EAST);
    private final BlockPos power = dispenserPos.relative(Direction.WEST);

    /** A dispenser facing east holding the stack; returns its inventory. */
    private Container dispenser(ItemStack stack) {
        // Facing east points the dispenser at front.
        place(dispenserPos, Blocks.DISPENSER, Map.of(DispenserBlock.FACING, Direction.EAST));
        Container inventory = (Container) level.getBlockEntity(dispenserPos);
        inventory.setItem(0, stack);
        return inventory;
    }

    /** A rising then falling redstone signal: the dispenser fires once. */
    private void pulse() {
        // The redstone block powers the dispenser, then air removes the power, so the next pulse
        // gives a fresh rising edge.
        place(power, Blocks.REDSTONE_BLOCK, Map.of());
        place(power, Blocks.AIR, Map.of());
    }

    @Test
    void dispenserLocksAndUnlocksChest() {
        place(front, Blocks.CHEST, Map.of());
        Container inventory = dispenser(key());

        pulse();
        assertTrue(locks().isLocked(front));
        // A lock made by a dispenser has no player as owner.
        assertNull(locks().getOwner(front));
        // The only key comes back named after the chest.
        assertEquals("Key to Chest", name(inventory.getItem(0)));

        pulse();
        assertFalse(locks().isLocked(front));
        // Unlocking strips the name from the same single key.
        assertNull(name(inventory.getItem(0)));
        assertEquals(1, inventory.getItem(0).getCount());
    }

    @Test
    void lockedChestAndWrongKeyKeepTheLock() {
        BlockPos other = new BlockPos(5, 64, 5);
        place(other, Blocks.CHEST, Map.of());
        useWith(alice, key(), other);
        place(front, Blocks.CHEST, Map.of());
        // Two unbound trial keys in one stack, so locking has to split one off.
        Container inventory = dispenser(new ItemStack(Items.TRIAL_KEY, 2));

        // Of two keys, the bound one is ejected in front and the other stays.
        pulse();
        // Searches the box of the front block for item entities, which finds only what the
        // dispenser ejected.
        List<Entity> ejected = level.getEntities(null, new AABB(front), e -> e instanceof ItemEntity);
        assertEquals(1, ejected.size());
        ItemStack bound = ((ItemEntity) ejected.get(0)).getItem();
        assertEquals("Key to Chest", name(bound));
        assertEquals(1, inventory.getItem(0).getCount());

        // Alice's key to the other chest does not open this one.
        inventory.setItem(0, held(alice));
        pulse();
        // The chest keeps the id of the ejected key, so Alice's key bound to the other chest
        // changed nothing.
        assertEquals(KeyUtils.getKeyId(bound), locks().getLockId(front));
    }

    @Test
    void unlockingWithOneOfTwoKeysKeepsTheOther() {
        place(front, Blocks.CHEST, Map.of());
        useWith(alice, key(), front);
        ItemStack keys = held(alice).copy();
        // Two copies of the key bound to front in one stack.
        keys.grow(1);
        Container inventory = dispenser(keys);

        pulse();
        assertFalse(locks().isLocked(front));
        assertEquals(1, inventory.getItem(0).getCount());
        // The second copy was ejected in front instead of staying in the dispenser.
        assertEquals(1, level.getEntities(null, new AABB(front), e -> e instanceof ItemEntity).size());
    }

    @Test
    void chestMinecartInFrontIsLockedInsteadOfTheBlock() {
        place(front, Blocks.CHEST, Map.of());
        MinecartChest cart = new MinecartChest(level);
        // The cart stands in the front block, where a chest also stands, so the pulse acts on the
        // cart first.
        cart.setPos(front.getX() + 0.5, front.getY(), front.getZ() + 0.5);
        level.addFreshEntity(cart);
        Container inventory = dispenser(key());

        pulse();
        assertTrue(locks().isEntityLocked(cart.getUUID()));
        assertNull(locks().getEntityOwner(cart.getUUID()));
        assertFalse(locks().isLocked(front));
        assertEquals("Key to Minecart with Chest", name(inventory.getItem(0)));

        pulse();
        assertFalse(locks().isEntityLocked(cart.getUUID()));
        assertNull(name(inventory.getItem(0)));
    }

    @Test
    void upperHalfOfDoorInFrontLocksTheDoor() {
        // The lower half sits one block below front, so front holds the upper half at the
        // dispenser's height.
        placeDoor(front.below(), Blocks.OAK_DOOR, Direction.WEST, DoorHingeSide.LEFT);
        dispenser(key());

        pulse();
        assertTrue(locks().isLocked(front.below()));
        // The lock is recorded at the lower half only.
        assertFalse(locks().isLocked(front));
    }
}
