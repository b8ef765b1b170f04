/*
 * Exercises automation against locks: hoppers above and below a locked chest move nothing, the
 * chest-transport behaviour refuses a locked chest and drops a target that gets locked later, and
 * a zombie's door-breaking goal stops on a locked door while another mob's goal carries on. Each
 * test locks with Alice's key through useWith and checks the blocked state. Two of them then use
 * the chest or door again with the key Alice still holds, which unlocks it, and check that normal
 * behaviour returns.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.TransportItemsBetweenContainers;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 8: hoppers, copper golems and zombies leave locked containers and doors alone. */
class AutomationTest extends ModTestBase {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void hoppersStopAtALockedChest() {
        // The upper hopper feeds the chest and the lower one pulls from it. Each stack holds 2, so
        // one transfer shows as a count of 1.
        place(POS, Blocks.CHEST, Map.of());
        place(POS.above(), Blocks.HOPPER, Map.of());
        place(POS.below(), Blocks.HOPPER, Map.of());
        Container chest = (Container) level.getBlockEntity(POS);
        Container in = (Container) level.getBlockEntity(POS.above());
        Container out = (Container) level.getBlockEntity(POS.below());
        in.setItem(0, new ItemStack(Items.STONE, 2));
        chest.setItem(0, new ItemStack(Items.STICK, 2));
        // The lock comes after the stacks are in place, so the counts below change only because of
        // the lock.
        useWith(alice, key(), POS);

        // One tick per hopper while locked: input still 2, chest still 2 and output empty, so
        // nothing moved either way.
        tickHoppers();
        assertEquals(2, in.getItem(0).getCount());
        assertEquals(2, chest.getItem(0).getCount());
        assertTrue(out.getItem(0).isEmpty());

        use(alice, POS);
        tickHoppers();
        // After one tick each, one stone went down (2 becomes 1) into chest slot 1, because slot 0
        // holds sticks, and the lower hopper pulled a stick out.
        assertEquals(1, in.getItem(0).getCount());
        assertEquals(Items.STONE, chest.getItem(1).getItem());
        assertEquals(Items.STICK, out.getItem(0).getItem());
    }

    @Test
    void copperGolemTreatsALockedChestAsLocked() {
        BlockPos other = POS.offset(2, 0, 0);
        place(POS, Blocks.CHEST, Map.of());
        place(other, Blocks.CHEST, Map.of());
        useWith(alice, key(), POS);
        // The behaviour is driven directly through pickTarget and hasValidTarget instead of
        // through an entity's brain.
        TransportItemsBetweenContainers work = new TransportItemsBetweenContainers();
        PathfinderMob golem = new PathfinderMob(EntityType.MOB, level);

        assertFalse(work.pickTarget(level, golem, POS));
        // The unlocked chest is accepted and becomes the current target that hasValidTarget
        // checks.
        assertTrue(work.pickTarget(level, golem, other));
        assertTrue(work.hasValidTarget(level, golem));
        // A lock added after the target was picked still makes hasValidTarget fail, so the lock is
        // checked again, not only when picking.
        useWith(bob, key(), other);
        assertFalse(work.hasValidTarget(level, golem));
    }

    @Test
    void zombieCannotBreakALockedDoor() {
        placeDoor(POS, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        BreakDoorGoal lower = goal(new Zombie(level), POS);
        assertTrue(lower.canUse());
        // The goal starts before the door is locked, so the checks below show that a running goal
        // rereads the lock.
        lower.start();
        useWith(alice, key(), POS);

        // Locked after the zombie started: it stops, and its ticks do nothing.
        assertFalse(lower.canContinueToUse());
        // A full DOOR_BREAK_TIME of ticks is enough to break an unlocked door, as the end of this
        // test shows, yet the door is still there.
        for (int i = 0; i < BreakDoorGoal.DOOR_BREAK_TIME; i++) lower.tick();
        assertTrue(level.getBlockState(POS).getBlock() instanceof DoorBlock);
        assertFalse(lower.canUse());
        // A zombie at the upper half is refused too, so the lock covers the whole door.
        assertFalse(goal(new Zombie(level), POS.above()).canUse());
        // Only zombies are stopped.
        BreakDoorGoal other = goal(new Mob(EntityType.MOB, level), POS);
        assertTrue(other.canUse());
        other.start();
        assertTrue(other.canContinueToUse());

        use(alice, POS);
        assertTrue(lower.canUse());
        lower.start();
        for (int i = 0; i < BreakDoorGoal.DOOR_BREAK_TIME; i++) lower.tick();
        // Once unlocked, a fresh start and the same tick count break the door and leave air.
        assertTrue(level.getBlockState(POS).isAir());
    }

    private void tickHoppers() {
        // The upper hopper ticks first, so its stone is in the chest before the lower hopper pulls
        // from slot 0.
        for (BlockPos pos : new BlockPos[]{POS.above(), POS.below()}) {
            HopperBlockEntity.pushItemsTick(level, pos, level.getBlockState(pos), (HopperBlockEntity) level.getBlockEntity(pos));
        }
    }

    private static BreakDoorGoal goal(Mob mob, BlockPos at) {
        // Puts the mob at the centre of the block at its floor height before building the goal for
        // it.
        mob.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return new BreakDoorGoal(mob);
    }
}
