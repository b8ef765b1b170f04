package net.solnetia.ultimate_key_lock.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.solnetia.ultimate_key_lock.KeyUtils;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.networking.KeyResetPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class MixinLevel {

    @Inject(
            method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("RETURN"))
    private void onSetBlock(BlockPos pos, BlockState newState, int flags, int updateLimit,
                            CallbackInfoReturnable<Boolean> cir) {
        // A false return means the block was not changed, so no lock can have been lost.
        if (!cir.getReturnValue()) return;

        Level self = (Level) (Object) this;
        // Locks are only managed on the server; client levels return before LockManager is
        // touched.
        if (self.isClientSide()) return;

        ServerLevel level = (ServerLevel) self;
        LockManager locks = LockManager.get(level);

        // Check the block we just set — if it's now air or a fluid source, its lock is released.
        checkAndReleaseLock(level, locks, pos, newState);

        // Also check the block below the one just set, releasing its lock if it is air or a fluid source.
        BlockState belowState = level.getBlockState(pos.below());
        // This uses the state already in the world below, not newState. A lock below is released
        // only if that block is already air or a fluid source.
        checkAndReleaseLock(level, locks, pos.below(), belowState);
    }

    private static void checkAndReleaseLock(ServerLevel level, LockManager locks, BlockPos pos,
                                             BlockState newState) {
        if (!locks.isLocked(pos)) return;
        // Only release when the new state is air or a fluid source block — the locked block is gone
        // (a waterlogged block holds a fluid source too, but is still there)
        if (!newState.isAir() && !(newState.getBlock() instanceof LiquidBlock && newState.getFluidState().isSource())) return;

        // The key id is read before unlock, while the position still holds the lock.
        int keyId = locks.getLockId(pos);
        locks.unlock(pos);
        // Every online player gets the unlock sync first. Then each inventory has that key's
        // cosmetics stripped, and a key reset is sent.
        level.getServer().getPlayerList().getPlayers().forEach(sp ->
                ServerPlayNetworking.send(sp, new LockSyncPacket(pos, false, false, false)));
        level.getServer().getPlayerList().getPlayers().forEach(sp -> {
            KeyUtils.stripKeyCosmetics(sp.getInventory(), keyId);
            ServerPlayNetworking.send(sp, new KeyResetPacket(keyId));
        });
        // Keys outside player inventories are handled by stripKeyInWorld for the same key id.
        KeyUtils.stripKeyInWorld(level, keyId);
    }
}
