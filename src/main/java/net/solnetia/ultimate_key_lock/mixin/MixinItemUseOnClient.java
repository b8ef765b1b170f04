/*
 * Blocks client-side item use on locked blocks by short-circuiting useOn of Item and BlockItem
 * with PASS before their own logic runs. Sneaking players, trial keys and owners of a master lock
 * go through unchanged, and a door's upper half is checked at its lower half.
 */
package net.solnetia.ultimate_key_lock.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.solnetia.ultimate_key_lock.ClientLockCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({Item.class, BlockItem.class})
public class MixinItemUseOnClient {

    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void lockItemUseOnClient(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        Level level = context.getLevel();
        // Server calls run unchanged, and this hook acts only on the client.
        if (!level.isClientSide()) return;

        // With no player, the sneak bypass is skipped and the lock check still applies.
        if (context.getPlayer() != null && context.getPlayer().isSecondaryUseActive()) return;

        // Cast through Object because the mixin class is not an Item subtype at compile time,
        // while at runtime this is the target item.
        Item self = (Item) (Object) this;
        if (self == Items.TRIAL_KEY || self == Items.OMINOUS_TRIAL_KEY) return;

        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // For two-block-tall blocks (e.g. doors), the locked position is the lower half.
        // Check the normalized position so the upper-half right-click is intercepted too.
        BlockPos checkPos = normalizePos(state, pos);

        if (!ClientLockCache.isLocked(checkPos)) return;

        if (ClientLockCache.isMasterLock(checkPos)) {
            // A master lock lets only its owner through, and a non-master lock blocks every use
            // that reaches this point.
            if (ClientLockCache.isOwner(checkPos)) return;
        }

        // Setting a return value on the cancellable callback skips the item's own useOn.
        cir.setReturnValue(InteractionResult.PASS);
    }

    /**
     * For two-block-tall blocks such as doors, returns the lower-half position (the canonical lock key).
     * For all other blocks, returns pos unchanged.
     */
    private static BlockPos normalizePos(BlockState state, BlockPos pos) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            // For example, clicking a door's upper half at y=65 checks the lock at y=64.
            return pos.below();
        }
        return pos;
    }
}
