/*
 * Exercises locking blocks with a trial key. The first lock gets id 1, Alice as owner, a key with
 * lore and a name, and the vault insert sound. A partner block gets the same id and the key takes
 * the plural name: the other half of a double chest, a door with the opposite hinge beside it, or
 * a trapdoor beside it with the opposite facing. Open doors and gates are closed before locking. A
 * key already bound is refused on another block, and a block that cannot be locked leaves the key
 * unbound.
 */
package net.solnetia.ultimate_key_lock;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.CHEST_TYPE;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 2: a trial key locks a lockable block, and its partner, to the player. */
class LockBlockTest extends ModTestBase {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void trialKeyLocksChest() {
        place(POS, Blocks.CHEST, Map.of());

        assertEquals(InteractionResult.SUCCESS, useWith(alice, key(), POS));
        // On a fresh level the first lock gets id 1, which the key and its first lore line repeat.
        assertEquals(1, locks().getLockId(POS));
        assertEquals(alice.getUUID(), locks().getOwner(POS));
        ItemStack key = held(alice);
        assertEquals(1, KeyUtils.getKeyId(key));
        assertEquals("Id #1", key.get(DataComponents.LORE).lines().get(0).getString());
        assertEquals("Key to Chest", name(key));
        // Exactly one sound has played so far, the insert sound.
        assertEquals(List.of(SoundEvents.VAULT_INSERT_ITEM), level.getPlayedSounds());
    }

    @Test
    void partnerLocksUnderTheSameKeyNamedInPlural() {
        // A right chest facing north has its left half to the west.
        place(POS, Blocks.CHEST, Map.of(CHEST_TYPE, ChestType.RIGHT));
        place(POS.offset(-1, 0, 0), Blocks.CHEST, Map.of(CHEST_TYPE, ChestType.LEFT));
        BlockPos door = POS.offset(0, 0, 5);
        placeDoor(door, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        placeDoor(door.offset(1, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.RIGHT);
        // A lone door whose neighbour has the same hinge is no pair.
        BlockPos lone = POS.offset(0, 0, 10);
        placeDoor(lone, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        placeDoor(lone.offset(1, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        BlockPos trapdoor = POS.offset(0, 0, 15);
        place(trapdoor, Blocks.OAK_TRAPDOOR, Map.of());
        place(trapdoor.offset(0, 0, -1), Blocks.OAK_TRAPDOOR, Map.of(HORIZONTAL_FACING, Direction.SOUTH));

        assertPartner(POS, POS.offset(-1, 0, 0), 1, "Key to Large Chest");
        assertPartner(door, door.offset(1, 0, 0), 2, "Key to Oak Doors");
        // Two left hinges make no pair, so the neighbour stays unlocked (-1). The lone door's own
        // lock still takes id 3, which is why the trapdoors get 4.
        assertPartner(lone, lone.offset(1, 0, 0), -1, "Key to Oak Door");
        assertPartner(trapdoor, trapdoor.offset(0, 0, -1), 4, "Key to Oak Trapdoors");
    }

    private void assertPartner(BlockPos pos, BlockPos partner, int id, String keyName) {
        useWith(alice, key(), pos);
        assertEquals(id, locks().getLockId(partner));
        assertEquals(keyName, name(held(alice)));
    }

    @Test
    void openDoorAndGateAreClosedBeforeLocking() {
        placeDoor(POS, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        BlockPos gate = POS.offset(0, 0, 5);
        place(gate, Blocks.OAK_FENCE_GATE, Map.of(OPEN, true));
        // A plain use opens the door, and the upper half shows it open.
        use(alice, POS);
        assertTrue(isOpen(level, POS.above()));

        // Locking shuts each of them, and the lock is still recorded afterwards.
        for (BlockPos pos : List.of(POS, gate)) {
            useWith(alice, key(), pos);
            assertTrue(locks().isLocked(pos));
            assertFalse(isOpen(level, pos));
        }
        assertFalse(isOpen(level, POS.above()));
    }

    @Test
    void boundKeyIsRefusedAndBlockOutsideTagIsLeftAlone() {
        BlockPos barrel = POS.offset(2, 0, 0);
        BlockPos stone = POS.offset(4, 0, 0);
        place(POS, Blocks.CHEST, Map.of());
        place(barrel, Blocks.BARREL, Map.of());
        place(stone, Blocks.STONE, Map.of());
        useWith(alice, key(), POS);

        // Alice now holds the key bound to the chest, so using it on the barrel fails and the
        // barrel stays unlocked.
        assertEquals(InteractionResult.FAIL, use(alice, barrel));
        assertFalse(locks().isLocked(barrel));
        // Index 0 is the insert sound from locking the chest, so the reject sound comes second.
        assertEquals(SoundEvents.VAULT_REJECT_REWARDED_PLAYER, level.getPlayedSounds().get(1));
        assertEquals("Key to Chest", name(held(alice)));

        useWith(alice, key(), stone);
        assertFalse(locks().isLocked(stone));
        // Stone cannot be locked, so the fresh key keeps the id -1, which marks a key with no id.
        assertEquals(-1, KeyUtils.getKeyId(held(alice)));
    }
}
