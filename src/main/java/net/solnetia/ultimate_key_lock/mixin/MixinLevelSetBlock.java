/*
 * On the server, vetoes a setBlock call that would flip the OPEN property of a locked door,
 * trapdoor or fence gate by returning false before the world changes. Each check that does not
 * apply returns early without a result, letting the original setBlock run, with the cheap property
 * tests ahead of the LockManager lookup. A set OwnerOpenFlag lets the write through.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.OwnerOpenFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class MixinLevelSetBlock {

    /**
     * Targets the four-argument setBlock overload by its exact descriptor.
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void preventLockedOpenableStateChange(BlockPos pos, BlockState newState, int flags, int updateLimit,
                                                   CallbackInfoReturnable<Boolean> cir) {
        Level self = (Level) (Object) this;

        if (self.isClientSide()) return;
        // The pattern variable gives the ServerLevel that LockManager.get needs.
        if (!(self instanceof ServerLevel serverLevel)) return;

        // States without OPEN exit here, so ordinary placements never reach the lock lookup.
        if (!newState.hasProperty(BlockStateProperties.OPEN)) return;

        // Only intercept doors, trapdoors, and fence gates — other blocks with an OPEN property
        // (e.g. barrels) are not managed by this mod.
        boolean isManaged = newState.getBlock() instanceof DoorBlock
                || newState.getBlock() instanceof TrapDoorBlock
                || newState.getBlock() instanceof FenceGateBlock;
        if (!isManaged) return;

        BlockPos checkPos = pos;
        // Trapdoors and fence gates lack DOUBLE_BLOCK_HALF and keep pos; a door's upper half at
        // y=65 is checked at y=64.
        if (newState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            DoubleBlockHalf half = newState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
            if (half == DoubleBlockHalf.UPPER) {
                checkPos = pos.below();
            }
        }

        LockManager locks = LockManager.get(serverLevel);
        if (!locks.isLocked(checkPos)) return;

        // Allow the sanctioned owner-open path through
        if (OwnerOpenFlag.isSet()) return;

        // Only intercept if the open state is actually changing
        BlockState currentState = self.getBlockState(pos);
        // If the block being replaced has no OPEN property, such as air before a new door is
        // placed, the write is allowed.
        if (!currentState.hasProperty(BlockStateProperties.OPEN)) return;

        boolean wasOpen = currentState.getValue(BlockStateProperties.OPEN);
        boolean willBeOpen = newState.getValue(BlockStateProperties.OPEN);
        // Writes that keep OPEN the same pass, so other properties can still change; closed to
        // open, or open to closed, is refused.
        if (wasOpen == willBeOpen) return;

        // Block the state change
        cir.setReturnValue(false);
    }
}
