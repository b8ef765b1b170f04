package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.solnetia.ultimate_key_lock.ClientLockCache;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.OwnerOpenFlag;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TrapDoorBlock.class)
public class MixinTrapDoorBlock {

    /**
     * Block hand interaction on locked trap doors. On the client, holding a
     * trial key always consumes the interaction.
     * The master lock owner is exempt and may toggle the trap door normally.
     */
    @Inject(
            method = "useWithoutItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void preventLockedTrapDoorUse(BlockState state, Level level,
                                          BlockPos pos, Player player,
                                          BlockHitResult hit,
                                          CallbackInfoReturnable<InteractionResult> cir) {
        if (level.isClientSide()) {
            if (isHoldingKey(player)) {
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
            if (ClientLockCache.isLocked(pos)) {
                if (ClientLockCache.isMasterLock(pos) && ClientLockCache.isOwner(pos)) return;
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                cir.setReturnValue(InteractionResult.CONSUME);
            }
        } else {
            LockManager locks = LockManager.get((ServerLevel) level);
            if (!locks.isLocked(pos)) return;
            if (locks.isMasterLock(pos) && player.getUUID().equals(locks.getOwner(pos))) {
                OwnerOpenFlag.set();
                return;
            }
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }

    /** Clear the owner-open flag after any server-side useWithoutItem call. */
    @Inject(
            method = "useWithoutItem",
            at = @At("RETURN")
    )
    private void clearOwnerOpenFlag(BlockState state, Level level,
                                    BlockPos pos, Player player,
                                    BlockHitResult hit,
                                    CallbackInfoReturnable<InteractionResult> cir) {
        if (!level.isClientSide()) {
            OwnerOpenFlag.clear();
        }
    }

    /**
     * After the vanilla trap door toggle succeeds on a locked block, look up the
     * adjacent linked trap door that shares the same lock ID. The partner's
     * state is not changed here.
     */
    @Inject(
            method = "useWithoutItem",
            at = @At("RETURN")
    )
    private void syncLinkedTrapDoor(BlockState state, Level level,
                                     BlockPos pos, Player player,
                                     BlockHitResult hit,
                                     CallbackInfoReturnable<InteractionResult> cir) {
        if (level.isClientSide()) return;
        if (!cir.getReturnValue().consumesAction()) return;

        LockManager locks = LockManager.get((ServerLevel) level);
        if (!locks.isLocked(pos)) return;

        // Get the new state after the vanilla toggle so we know the OPEN value.
        BlockState newState = level.getBlockState(pos);
        if (!newState.hasProperty(BlockStateProperties.OPEN)) return;

        BlockPos partnerPos = findLinkedTrapDoorPos(level, pos, newState);
        if (partnerPos == null) return;

        BlockState partnerState = level.getBlockState(partnerPos);
        if (!(partnerState.getBlock() instanceof TrapDoorBlock)) return;
        if (!partnerState.hasProperty(BlockStateProperties.OPEN)) return;

        // Only partners that share the same lock count — distinct locks = independent doors.
        if (!locks.isLocked(partnerPos)) return;
        if (locks.getLockId(partnerPos) != locks.getLockId(pos)) return;
    }

    /**
     * Cancel redstone neighbour-triggered trap door opening on locked blocks.
     */
    @Inject(
            method = "neighborChanged",
            at = @At("HEAD"),
            cancellable = true
    )
    private void preventRedstoneOpenTrapDoor(BlockState state, Level level,
                                              BlockPos pos, Block block,
                                              @Nullable Orientation orientation,
                                              boolean movedByPiston,
                                              CallbackInfo ci) {
        if (level.isClientSide()) return;
        if (!LockManager.get((ServerLevel) level).isLocked(pos)) return;
        if (level.hasNeighborSignal(pos)) {
            KeyLockEvents.playLockedFeedback((ServerLevel) level, pos);
        }
        ci.cancel();
    }

    /**
     * Find the block position of a linked trap door directly adjacent in the
     * direction of this trap door's FACING property. The neighbour counts as
     * linked if it faces the opposite way and has the same HALF.
     */
    private static BlockPos findLinkedTrapDoorPos(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);

        BlockPos neighbourPos = pos.relative(facing);
        BlockState neighbourState = level.getBlockState(neighbourPos);
        if (neighbourState.getBlock() instanceof TrapDoorBlock
                && neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing.getOpposite()
                && neighbourState.getValue(BlockStateProperties.HALF) == half) {
            return neighbourPos;
        }
        return null;
    }

    private static boolean isHoldingKey(Player player) {
        Item held = player.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        return held == Items.TRIAL_KEY || held == Items.OMINOUS_TRIAL_KEY;
    }
}
