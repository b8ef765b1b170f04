/*
 * Exercises waxing and scraping of locked copper by a player who does not own the lock. Alice
 * locks the copper blocks and Bob sneaks, so his held item acts on the block. Honeycomb and an axe
 * go through with SUCCESS only when they change the block, else they are refused with FAIL. The
 * lock stays on the new block after the swap.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 14: waxing or scraping a locked copper block goes through when it changes it, else it is refused. */
class CopperTest extends ModTestBase {
    private static final BlockPos DOOR = new BlockPos(0, 64, 0);

    /** Alice locks an unaffected copper door, waxed or not, and copper trapdoors of the given ages; Bob then sneaks. */
    private void lockCopper(boolean waxed, Map<BlockPos, WeatherState> trapdoors) {
        // WeatherState.UNAFFECTED picks the unweathered door, in its waxed or plain form as asked.
        placeDoor(DOOR, (waxed ? Blocks.COPPER_DOOR.waxed() : Blocks.COPPER_DOOR).pick(WeatherState.UNAFFECTED), Direction.NORTH, DoorHingeSide.LEFT);
        useWith(alice, key(), DOOR);
        trapdoors.forEach((pos, age) -> {
            place(pos, Blocks.COPPER_TRAPDOOR.pick(age), Map.of());
            useWith(alice, key(), pos);
        });
        // Sneaking makes Bob's click use his held item instead of opening the door.
        bob.setShiftKeyDown(true);
    }

    @Test
    void sneakingWithHoneycombWaxesALockedCopperDoor() {
        lockCopper(false, Map.of());
        // Bob clicks the upper half while the lock is held at the lower position, and the whole
        // door is still waxed.
        assertEquals(InteractionResult.SUCCESS, useWith(bob, new ItemStack(Items.HONEYCOMB), DOOR.above()));
        assertSame(Blocks.COPPER_DOOR.waxed().pick(WeatherState.UNAFFECTED), level.getBlockState(DOOR).getBlock());
        assertTrue(locks().isLocked(DOOR));
    }

    @Test
    void onlyChangesThatDoSomethingGoThrough() {
        BlockPos unaffected = new BlockPos(4, 64, 0);
        BlockPos weathered = new BlockPos(8, 64, 0);
        lockCopper(true, Map.of(unaffected, WeatherState.UNAFFECTED, weathered, WeatherState.WEATHERED));
        // The door is already waxed, so honeycomb would change nothing and is refused.
        assertEquals(InteractionResult.FAIL, useWith(bob, new ItemStack(Items.HONEYCOMB), DOOR));
        // An unaffected, unwaxed trapdoor has nothing for the axe to scrape, so this is refused.
        assertEquals(InteractionResult.FAIL, useWith(bob, new ItemStack(Items.IRON_AXE), unaffected));
        assertEquals(InteractionResult.SUCCESS, useWith(bob, new ItemStack(Items.IRON_AXE), weathered));
        // Scraping moves a weathered trapdoor one age back, to exposed, and the lock stays.
        assertSame(Blocks.COPPER_TRAPDOOR.pick(WeatherState.EXPOSED), level.getBlockState(weathered).getBlock());
        assertTrue(locks().isLocked(weathered));
    }
}
