/*
 * Checks unlocking. Using the matching key on a locked block removes the lock from that block and
 * from its partner (double chest, door pair, trapdoor pair). The key comes back without its
 * locked-state name, glint and rarity, though a custom name the player gave it stays. A wrong key
 * leaves the lock in place, stays unnumbered and plays reject feedback. In each test Alice's first
 * key is the first one issued, so the lock id is 1.
 */
package net.solnetia.ultimate_key_lock;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.CHEST_TYPE;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 3: the matching key unlocks a block and its partner and comes back clean. */
class UnlockBlockTest extends ModTestBase {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void matchingKeyUnlocksDoubleChest() {
        // Only POS is clicked later; the client-cache check on POS.offset(-1, 0, 0) shows the
        // western half is unlocked along with it.
        place(POS, Blocks.CHEST, Map.of(CHEST_TYPE, ChestType.RIGHT));
        place(POS.offset(-1, 0, 0), Blocks.CHEST, Map.of(CHEST_TYPE, ChestType.LEFT));
        useWith(alice, key(), POS);

        // Alice clicks again, now holding the numbered key that locking left in her hand, and this
        // second click unlocks.
        use(alice, POS);
        assertTrue(locks().getAllBlockLocks().isEmpty());
        assertFalse(ClientLockCache.isLocked(POS.offset(-1, 0, 0)));
        ItemStack key = held(alice);
        assertEquals(1, KeyUtils.getKeyId(key));
        // The lore line still records id 1 after unlocking, so the key stays tied to its lock.
        assertEquals("Id #1", key.get(DataComponents.LORE).lines().get(0).getString());
        assertNull(key.get(DataComponents.CUSTOM_NAME));
        assertNull(key.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        assertNull(key.get(DataComponents.RARITY));
        // The unlock sound is the second one recorded, after the sound from the locking click.
        assertEquals(SoundEvents.VAULT_INSERT_ITEM_FAIL, level.getPlayedSounds().get(1));
    }

    @Test
    void doorAndTrapdoorPartnersUnlockButNotUnderAnotherKey() {
        placeDoor(POS, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        placeDoor(POS.offset(1, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.RIGHT);
        // The trapdoors are five blocks south, away from the doors.
        BlockPos trapdoor = POS.offset(0, 0, 5);
        place(trapdoor, Blocks.OAK_TRAPDOOR, Map.of());
        // The partner is one block north and faces south, toward the first trapdoor.
        place(trapdoor.offset(0, 0, -1), Blocks.OAK_TRAPDOOR, Map.of(HORIZONTAL_FACING, Direction.SOUTH));
        // Each group is locked and then unlocked by clicking the same block. The map ends up
        // empty, so the partners were freed as well.
        for (BlockPos pos : List.of(POS, trapdoor)) {
            useWith(alice, key(), pos);
            use(alice, pos);
        }
        assertTrue(locks().getAllBlockLocks().isEmpty());

        // A door locked alone keeps its own key when the door placed beside it gets another.
        BlockPos lone = POS.offset(0, 0, 10);
        placeDoor(lone, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        ItemStack first = key();
        useWith(alice, first, lone);
        // useWith replaced the stack in hand, so the numbered key is read back now to be used
        // again later.
        first = held(alice);
        // This door is placed only after the first one is locked, so it becomes no partner, and
        // the new key gives it a separate lock.
        placeDoor(lone.offset(1, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.RIGHT);
        useWith(alice, key(), lone.offset(1, 0, 0));
        // The first key unlocks only its own door, while the neighbour stays under its own lock.
        useWith(alice, first, lone);
        assertFalse(locks().isLocked(lone));
        assertTrue(locks().isLocked(lone.offset(1, 0, 0)));
    }

    @Test
    void unlockingWithOneOfTwoKeysKeepsTheOther() {
        place(POS, Blocks.CHEST, Map.of());
        useWith(alice, key(), POS);
        // The held key becomes a stack of two matching keys.
        held(alice).grow(1);
        use(alice, POS);
        assertFalse(locks().isLocked(POS));
        // Counts the items in every inventory slot, so both keys must still be there after
        // unlocking, whether or not they share a stack.
        int keys = 0;
        for (int i = 0; i < alice.getInventory().getContainerSize(); i++) {
            keys += alice.getInventory().getItem(i).getCount();
        }
        assertEquals(2, keys);
    }

    @Test
    void nameGivenByPlayerStays() {
        place(POS, Blocks.CHEST, Map.of());
        ItemStack key = key();
        // A name set by the player must survive both locking and unlocking.
        key.set(DataComponents.CUSTOM_NAME, Component.literal("Shed"));
        useWith(alice, key, POS);
        assertEquals("Shed", name(held(alice)));
        use(alice, POS);
        assertEquals("Shed", name(held(alice)));
    }

    @Test
    void wrongKeyLeavesLockAndPlaysLockedFeedback() {
        place(POS, Blocks.CHEST, Map.of());
        useWith(alice, key(), POS);

        useWith(bob, key(), POS);
        assertEquals(1, locks().getLockId(POS));
        // Bob's key was refused, so it was never numbered and still reads -1.
        assertEquals(-1, KeyUtils.getKeyId(held(bob)));
        // This is the whole sound list since the test began, Alice's locking included, and it must
        // be exactly these two sounds.
        assertEquals(List.of(SoundEvents.VAULT_INSERT_ITEM, SoundEvents.VAULT_REJECT_REWARDED_PLAYER), level.getPlayedSounds());
        assertTrue(level.getSentParticles().contains(ParticleTypes.SMOKE));
        // Bob's failed attempt produces exactly one arm swing.
        assertEquals(1, bob.getSwings());
    }
}
