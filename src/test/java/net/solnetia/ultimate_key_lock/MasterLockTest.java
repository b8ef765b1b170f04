/*
 * Checks master locks made with an ominous trial key. Their owner Alice opens and closes a
 * master-locked door and chest with no key in hand, getting vault sounds and ominous particles as
 * feedback, while Bob is still refused. masterLock sets up both blocks before each test.
 */
package net.solnetia.ultimate_key_lock;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 5: an ominous trial key makes a master lock that its owner opens and closes as usual. */
class MasterLockTest extends ModTestBase {
    private static final BlockPos DOOR = new BlockPos(0, 64, 0);
    private static final BlockPos CHEST = new BlockPos(3, 64, 0);

    /** Alice master-locks the door and the chest, then selects an empty hotbar slot. */
    private void masterLock() {
        placeDoor(DOOR, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        place(CHEST, Blocks.CHEST, Map.of());
        useWith(alice, ominousKey(), DOOR);
        useWith(alice, ominousKey(), CHEST);
        // Slot 1 has not been filled by this setup, so the following use calls are made without a
        // key in hand. The owner must be recognised without holding one.
        alice.getInventory().selected = 1;
    }

    @Test
    void ownerOpensAndClosesMasterLockedDoor() {
        masterLock();
        assertTrue(locks().isMasterLock(DOOR));

        // A click on the lower half opens both halves, and the next click, on the upper half,
        // closes both, so the pair moves together whichever half is used.
        use(alice, DOOR);
        assertTrue(isOpen(level, DOOR) && isOpen(level, DOOR.above()));
        assertTrue(level.getPlayedSounds().contains(SoundEvents.VAULT_ACTIVATE));
        use(alice, DOOR.above());
        assertFalse(isOpen(level, DOOR) || isOpen(level, DOOR.above()));
        // The owner's pass ends with the click.
        assertFalse(level.setBlock(DOOR, level.getBlockState(DOOR).setValue(OPEN, true), 3));
    }

    @Test
    void ownerOpensMasterLockedChestOthersAreRefused() {
        masterLock();

        use(alice, CHEST);
        // assertSame confirms that the container Alice has open is the chest's own block entity.
        assertSame(level.getBlockEntity(CHEST), alice.getOpenContainer());
        assertTrue(level.getPlayedSounds().contains(SoundEvents.VAULT_OPEN_SHUTTER));
        assertTrue(level.getSentParticles().contains(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS));

        // Bob is refused at both master-locked blocks even though Alice opened them without a key.
        assertEquals(InteractionResult.FAIL, use(bob, CHEST));
        assertNull(bob.getOpenContainer());
        assertEquals(InteractionResult.FAIL, use(bob, DOOR));
        assertFalse(isOpen(level, DOOR));
    }
}
