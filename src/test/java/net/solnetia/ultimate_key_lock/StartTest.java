package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 1: the loader stand-in runs the mod's entrypoints and applies its mixins. */
class StartTest extends ModTestBase {

    @Test
    void modIsJoinedToTheGame() {
        BlockPos pos = new BlockPos(0, 64, 0);
        place(pos, Blocks.CHEST, Map.of());

        // The use event registered by the main entrypoint locks the chest.
        assertEquals(InteractionResult.SUCCESS, useWith(alice, key(), pos));
        assertTrue(locks().isLocked(pos));
        // The lock sync payload went through its registered codec to the client's receiver.
        assertTrue(ClientLockCache.isLocked(pos));
        // The chest mixin refuses the chest's own use to another player.
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64.5, 0.5), Direction.UP, pos, false);
        // useWithoutItem is called directly, skipping the use event, so only the mixin can give
        // this FAIL.
        assertEquals(InteractionResult.FAIL, level.getBlockState(pos).useWithoutItem(level, bob, hit));
    }
}
