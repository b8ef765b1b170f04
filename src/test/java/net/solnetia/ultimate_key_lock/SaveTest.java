/*
 * Checks that locks persist across a server restart. Block and entity locks are read back as
 * LockEntry values holding key id, owner and master flag, and the key counter carries on from its
 * saved value. restart stops the server and builds a new one on the same world folder. It can
 * first write a hand-made locks.json, so that reading of partial files can be tested.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.level.block.Blocks;
import net.solnetia.ultimate_key_lock.LockManager.LockEntry;

import org.junit.jupiter.api.Test;

/** Job 13: locks and the next key id are saved with the world and read back by a new server. */
class SaveTest extends ModTestBase {
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @Test
    void locksSurviveARestart() throws IOException {
        place(pos, Blocks.CHEST, Map.of());
        useWith(alice, key(), pos);
        MinecartChest cart = new MinecartChest(level);
        level.addFreshEntity(cart);
        bob.setItemInHand(InteractionHand.MAIN_HAND, ominousKey());
        bob.interactOn(cart, InteractionHand.MAIN_HAND);

        LockManager saved = restart(null);
        // The chest keeps Alice as owner with master false. The cart's lock is found under the
        // entity's UUID.
        assertEquals(new LockEntry(1, alice.getUUID(), false), saved.getAllBlockLocks().get(pos));
        assertEquals(new LockEntry(2, bob.getUUID(), true), saved.getAllEntityLocks().get(cart.getUUID()));
        // Two keys were issued in this test, ids 1 and 2, so the restored counter hands out 3
        // next.
        assertEquals(3, saved.assignNextKeyId());
    }

    @Test
    void dispensersLockComesBackWithoutOwner() throws IOException {
        place(pos, Blocks.CHEST, Map.of());
        // A dispenser facing north, onto the chest, fired by a redstone block.
        place(pos.offset(0, 0, 1), Blocks.DISPENSER, Map.of());
        ((Container) level.getBlockEntity(pos.offset(0, 0, 1))).setItem(0, key());
        // The redstone block two cells south fires the dispenser, which puts its key into the
        // chest, so this lock is made with no player involved.
        place(pos.offset(0, 0, 2), Blocks.REDSTONE_BLOCK, Map.of());
        assertTrue(locks().isLocked(pos));

        // Locked by a dispenser, the entry comes back with id 1 and a null owner.
        assertEquals(new LockEntry(1, null, false), restart(null).getAllBlockLocks().get(pos));
    }

    @Test
    void missingFieldsReadWithDefaults() throws IOException {
        // A file with only nextKeyId gives empty block and entity maps and keeps the counter at 7.
        LockManager read = restart("{\"nextKeyId\":7}");
        assertTrue(read.getAllBlockLocks().isEmpty());
        assertTrue(read.getAllEntityLocks().isEmpty());
        assertEquals(7, read.assignNextKeyId());

        // A lock without an owner reads back with a null owner. Without nextKeyId the counter
        // starts at 1, even though a lock with id 2 is present.
        read = restart("{\"locks\":{\"0,64,0\":{\"keyId\":2,\"isMaster\":true}}}");
        assertEquals(new LockEntry(2, null, true), read.getAllBlockLocks().get(pos));
        assertEquals(1, read.assignNextKeyId());
    }

    /** Stops the server, puts the given saved file in place if any, and starts a new one on the world. */
    private LockManager restart(String savedJson) throws IOException {
        server.stopServer();
        // With null, the world is left as the stopped server saved it; otherwise the given JSON
        // replaces the saved file first.
        if (savedJson != null) {
            Path file = worldFolder.resolve("data/ultimate_key_lock/locks.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, savedJson);
        }
        // level is reassigned too, so locks() and the other helpers act on the new world.
        server = new MinecraftServer(worldFolder);
        level = server.overworld();
        return locks();
    }
}
