/*
 * Checks that once Alice has locked a chest, barrel, door, trapdoor and fence gate with a trial
 * key, Bob cannot open them by hand or with his off hand, and cannot break them outside creative.
 * Redstone and direct state changes also leave them shut, while an unlocked gate still responds to
 * power. Each test starts from placeLocked, which clears the recorded sounds so that later
 * assertions see only what the test's own actions cause. Refusals are read from the returned
 * InteractionResult, the level's played-sound list and the block's OPEN state.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 4: locked blocks stay shut against other players, breaking and redstone. */
class LockedBlocksStayShutTest extends ModTestBase {
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);
    private static final BlockPos BARREL = new BlockPos(4, 64, 0);
    private static final BlockPos DOOR = new BlockPos(8, 64, 0);
    private static final BlockPos TRAPDOOR = new BlockPos(12, 64, 0);
    private static final BlockPos GATE = new BlockPos(16, 64, 0);
    private static final BlockPos FREE_GATE = new BlockPos(20, 64, 0);
    /**
     * The exact sound list expected after one refused action. It is compared with assertEquals
     * against the level's whole played-sound list, so any extra sound fails the test.
     */
    private static final List<Object> REFUSED = List.of(SoundEvents.VAULT_REJECT_REWARDED_PLAYER);

    /** Places each lockable kind (and an unlocked gate) and Alice locks all but the last. */
    private void placeLocked() {
        place(CHEST, Blocks.CHEST, Map.of());
        place(BARREL, Blocks.BARREL, Map.of());
        placeDoor(DOOR, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        place(TRAPDOOR, Blocks.OAK_TRAPDOOR, Map.of());
        place(GATE, Blocks.OAK_FENCE_GATE, Map.of());
        place(FREE_GATE, Blocks.OAK_FENCE_GATE, Map.of());
        // Each block is locked with a fresh key, in list order. FREE_GATE is left out so it can
        // serve as the unlocked control in the redstone test.
        for (BlockPos pos : List.of(CHEST, BARREL, DOOR, TRAPDOOR, GATE)) useWith(alice, key(), pos);
        // Locking plays sounds of its own, so clearing here means the REFUSED comparisons see only
        // what Bob's attempts produce.
        level.getPlayedSounds().clear();
    }

    /**
     * Aims at the block's centre from above, for example (0,64,0) becomes (0.5, 64.5, 0.5). This
     * lets the block's own useWithoutItem and an off-hand useItemOn be called directly.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    @Test
    void anotherPlayerCannotOpenLockedBlocks() {
        placeLocked();
        // DOOR.above() is included so that the upper half, which was never clicked while locking,
        // is checked as well as the lower one.
        for (BlockPos pos : List.of(CHEST, BARREL, DOOR, DOOR.above(), TRAPDOOR, GATE)) {
            assertEquals(InteractionResult.FAIL, use(bob, pos), pos.toString());
            // Each refusal must play exactly one reject sound. Clearing after each position keeps
            // sounds from piling up across the loop.
            assertEquals(REFUSED, level.getPlayedSounds());
            level.getPlayedSounds().clear();
            // The block's own use refuses too; a barrel has none of its own and relies on the event.
            if (pos != BARREL) assertEquals(InteractionResult.FAIL, level.getBlockState(pos).useWithoutItem(level, bob, hit(pos)));
        }
        assertNull(bob.getOpenContainer());
        // CHEST is not in this list because isOpen reads the OPEN property, which chest states
        // lack. The chest's refusal shows instead as Bob having no open container.
        for (BlockPos pos : List.of(BARREL, DOOR, DOOR.above(), TRAPDOOR, GATE)) assertFalse(isOpen(level, pos));
    }

    @Test
    void breakingNeedsCreative() {
        placeLocked();
        BlockPos upper = DOOR.above();
        BlockState state = level.getBlockState(upper);
        // Bob targets the upper half, while the lock is checked at DOOR, the lower half, so the
        // refusal must reach the upper half too.
        assertFalse(bob.destroyBlock(upper));
        assertEquals(InteractionResult.FAIL, AttackBlockCallback.EVENT.invoker().interact(bob, level, InteractionHand.MAIN_HAND, upper, Direction.UP));
        // Zero destroy progress means survival mining never advances on the locked block.
        assertEquals(0f, state.getDestroyProgress(bob, level, upper));
        // The block-entity argument is null because a door has none.
        assertFalse(PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, bob, upper, state, null));
        // All four attempts together must leave exactly one reject sound in the list.
        assertEquals(REFUSED, level.getPlayedSounds());
        assertTrue(locks().isLocked(DOOR));

        bob.setCreative(true);
        // In creative the same break succeeds, the lower half goes to air with it, and the lock is
        // dropped along with the door.
        assertTrue(bob.destroyBlock(upper));
        assertTrue(level.getBlockState(DOOR).isAir());
        assertFalse(locks().isLocked(DOOR));
    }

    @Test
    void redstoneOpensOnlyUnlockedBlocks() {
        placeLocked();
        // Maps each block to whether a redstone block east of it should open it: only the unlocked
        // FREE_GATE opens, and only the locked ones play the reject sound. Map.of has no fixed
        // order, so every iteration clears the sounds itself.
        Map.of(DOOR.above(), false, TRAPDOOR, false, GATE, false, FREE_GATE, true).forEach((pos, opens) -> {
            // Flag 3 both updates neighbours and notifies clients, so the adjacent block receives
            // the power.
            level.setBlock(pos.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            assertEquals(opens, isOpen(level, pos), pos.toString());
            assertEquals(opens ? List.of() : REFUSED, level.getPlayedSounds());
            level.getPlayedSounds().clear();
        });
    }

    @Test
    void setOpenAndSetBlockCannotOpenALockedDoor() {
        placeLocked();
        // setOpen is called straight on the door block, once with no entity and once with Bob,
        // bypassing the use path entirely. Neither call may open the locked door.
        BlockState lower = level.getBlockState(DOOR);
        ((DoorBlock) Blocks.OAK_DOOR).setOpen(null, level, lower, DOOR, true);
        ((DoorBlock) Blocks.OAK_DOOR).setOpen(bob, level, lower, DOOR, true);
        BlockState upper = level.getBlockState(DOOR.above());
        // A false return means the level refused to store the open upper half.
        assertFalse(level.setBlock(DOOR.above(), upper.setValue(BlockStateProperties.OPEN, true), 3));
        assertFalse(isOpen(level, DOOR));
        assertFalse(isOpen(level, DOOR.above()));
    }

    @Test
    void offHandUseIsRefusedUnlessSneaking() {
        placeLocked();
        bob.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE));
        // Without sneaking, the off-hand use is refused outright, and the stone is not placed
        // either, as the air above the barrel shows.
        assertEquals(InteractionResult.FAIL, bob.useItemOn(InteractionHand.OFF_HAND, hit(BARREL)));
        assertFalse(isOpen(level, BARREL));
        assertTrue(level.getBlockState(BARREL.above()).isAir());
        // Sneaking passes to the item: the stone is placed against the barrel.
        bob.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, bob.useItemOn(InteractionHand.OFF_HAND, hit(BARREL)));
        assertTrue(level.getBlockState(BARREL.above()).is(Blocks.STONE));
    }
}
