/*
 * Checks how locks behave when pistons move locked blocks. A sticky piston pushes and pulls a
 * locked fence gate, and its lock id, owner and client-cache entry travel with it. A locked
 * trapdoor pair under one key blocks the push, while two trapdoors each under its own key are
 * pushed with their locks. A locked door broken by a piston loses its lock. Every piston faces
 * east and is powered from its west side, so FRONT and NEXT are the first two cells it pushes
 * into.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 9: a piston carries a lock along with the block it moves, and never splits a locked pair. */
class PistonTest extends ModTestBase {
    private static final BlockPos PISTON = new BlockPos(0, 64, 0);
    /**
     * With PISTON at (0,64,0), FRONT is (1,64,0) and NEXT is (2,64,0).
     */
    private static final BlockPos FRONT = PISTON.relative(Direction.EAST);
    private static final BlockPos NEXT = FRONT.relative(Direction.EAST);

    @Test
    void pushedGateTakesItsLockAlong() {
        BlockPos power = piston(PISTON, Blocks.STICKY_PISTON);
        place(FRONT, Blocks.OAK_FENCE_GATE, Map.of());
        useWith(alice, key(), FRONT);
        // The id is read before the push so the moved lock can be matched against it afterwards.
        int id = locks().getLockId(FRONT);

        level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(level.getBlockState(NEXT).is(Blocks.OAK_FENCE_GATE));
        // Both the lock map and the client cache must have moved from FRONT to NEXT.
        assertFalse(locks().isLocked(FRONT));
        assertEquals(id, locks().getLockId(NEXT));
        assertEquals(alice.getUUID(), locks().getOwner(NEXT));
        assertTrue(ClientLockCache.isLocked(NEXT));
        assertFalse(ClientLockCache.isLocked(FRONT));

        // The sticky piston pulls it back, lock and all.
        level.setBlock(power, Blocks.AIR.defaultBlockState(), 3);
        // After the pull back, the same id is at FRONT again and NEXT is free.
        assertTrue(level.getBlockState(FRONT).is(Blocks.OAK_FENCE_GATE));
        assertEquals(id, locks().getLockId(FRONT));
        assertFalse(locks().isLocked(NEXT));
    }

    @Test
    void trapdoorPairMovesOnlyUnderTwoKeys() {
        BlockPos power = piston(PISTON, Blocks.PISTON);
        trapdoor(FRONT, Direction.EAST);
        trapdoor(NEXT, Direction.WEST);
        // Only FRONT is clicked, yet NEXT later shows the same id, so locking one trapdoor also
        // locks its facing partner under that key.
        useWith(alice, key(), FRONT);
        int id = locks().getLockId(FRONT);
        level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // EXTENDED stays false, so the piston did not push, and both trapdoors keep the shared
        // lock.
        assertFalse(level.getBlockState(PISTON).getValue(BlockStateProperties.EXTENDED));
        assertEquals(id, locks().getLockId(FRONT));
        assertEquals(id, locks().getLockId(NEXT));

        // Locked one by one, with two keys, the two are pushed and each lock follows its trapdoor.
        BlockPos piston = PISTON.offset(0, 0, 2), front = piston.relative(Direction.EAST), next = front.relative(Direction.EAST);
        // This second setup sits two blocks south, at z=2, so it stays clear of the first.
        power = piston(piston, Blocks.PISTON);
        trapdoor(front, Direction.EAST);
        // front is locked before next is placed, so the two are not joined as partners, and Bob's
        // key then gives next its own lock.
        useWith(alice, key(), front);
        trapdoor(next, Direction.WEST);
        useWith(bob, key(), next);
        int frontId = locks().getLockId(front), nextId = locks().getLockId(next);
        level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // After one push each id has moved one cell east: front's id is now at next, and next's id
        // is in the cell beyond.
        assertEquals(frontId, locks().getLockId(next));
        assertEquals(nextId, locks().getLockId(next.relative(Direction.EAST)));
        assertFalse(locks().isLocked(front));
    }

    @Test
    void destroyedDoorLosesItsLock() {
        BlockPos power = piston(PISTON, Blocks.PISTON);
        placeDoor(FRONT, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        useWith(alice, key(), FRONT);
        level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // A piston does not push a door; it breaks it, the piston head takes its cell, and the
        // lock goes with the door.
        assertTrue(level.getBlockState(FRONT).is(Blocks.PISTON_HEAD));
        assertFalse(locks().isLocked(FRONT));
    }

    /** A piston facing east; returns where a redstone block powers it. */
    private BlockPos piston(BlockPos pos, Block piston) {
        place(pos, piston, Map.of(BlockStateProperties.FACING, Direction.EAST));
        // The redstone block goes on the west side, behind the piston, not in the east cell it
        // pushes into.
        return pos.relative(Direction.WEST);
    }

    private void trapdoor(BlockPos pos, Direction facing) {
        place(pos, Blocks.OAK_TRAPDOOR, Map.of(BlockStateProperties.HORIZONTAL_FACING, facing));
    }
}
