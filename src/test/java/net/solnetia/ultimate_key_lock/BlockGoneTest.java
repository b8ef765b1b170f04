/*
 * Exercises lock release when a locked block is replaced. Air or a fluid source removes the lock,
 * both on the server and in ClientLockCache. A different solid block, or waterlogging a trapdoor,
 * keeps it. On release, each copy of the bound key is stripped of its name, lore, rarity and glint
 * override: the held key, a copy in the client inventory and a dropped item entity.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Job 10: a locked block that turns into air or a fluid source takes its lock with it. */
class BlockGoneTest extends ModTestBase {
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);

    @Test
    void chestSetToAirReleasesItsLock() {
        lockChest(CHEST);
        // Three copies of the bound key are checked after release: the held stack, a copy in the
        // client player's slot 0 and a copy lying on the ground.
        ItemStack key = held(alice);
        ItemStack onClient = key.copy();
        alice.connection.client.player.getInventory().setItem(0, onClient);
        ItemEntity dropped = new ItemEntity(level, 3, 64, 3, key.copy());
        level.addFreshEntity(dropped);

        // Flag 3 makes setBlock update neighbours and send the change to clients.
        level.setBlock(CHEST, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(locks().isLocked(CHEST));
        // The client cache is cleared along with the server lock.
        assertFalse(ClientLockCache.isLocked(CHEST));
        for (ItemStack stack : new ItemStack[]{key, onClient, dropped.getItem()}) {
            assertNull(stack.get(DataComponents.CUSTOM_NAME));
            assertNull(stack.get(DataComponents.LORE));
            assertNull(stack.get(DataComponents.RARITY));
            assertNull(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        }
    }

    @Test
    void onlyAirOrAFluidSourceReleasesTheLock() {
        BlockPos other = CHEST.offset(2, 0, 0);
        lockChest(CHEST);
        lockChest(other);
        // Water's default state is a source block, so this releases the lock, while stone at the
        // other chest keeps its lock.
        level.setBlock(CHEST, Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(other, Blocks.STONE.defaultBlockState(), 3);
        assertFalse(locks().isLocked(CHEST));
        assertTrue(locks().isLocked(other));

        // A trapdoor that takes in water is still there.
        BlockPos trapdoor = CHEST.offset(4, 0, 0);
        BlockState state = place(trapdoor, Blocks.OAK_TRAPDOOR, Map.of());
        useWith(alice, key(), trapdoor);
        // Only the waterlogged property changes, so the trapdoor block is still there and stays
        // locked.
        level.setBlock(trapdoor, state.setValue(BlockStateProperties.WATERLOGGED, true), 3);
        assertTrue(locks().isLocked(trapdoor));
    }

    private void lockChest(BlockPos pos) {
        // Places a chest and locks it with a fresh key held by Alice.
        place(pos, Blocks.CHEST, Map.of());
        useWith(alice, key(), pos);
    }
}
