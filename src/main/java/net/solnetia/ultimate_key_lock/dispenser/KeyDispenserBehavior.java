/*
 * Dispenser behaviour for keys that locks or unlocks whatever sits directly in front of the
 * dispenser. The behaviour first looks for a chest minecart or chest boat in that space and hands
 * a single key to the entity path. Only if no such entity is found does it fall back to a lockable
 * block, where a matching key unlocks and any other key is refused. On an unlocked block, an
 * unbound key locks it, gains an id, and is auto-named. Lock state is kept in the shared
 * LockManager for the level, and each change is broadcast to every online player. Doors, chests
 * and trapdoors also lock or unlock their paired neighbour.
 */
package net.solnetia.ultimate_key_lock.dispenser;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.solnetia.ultimate_key_lock.KeyUtils;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.ModTags;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;
import net.solnetia.ultimate_key_lock.networking.EntityLockSyncPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

public class KeyDispenserBehavior extends DefaultDispenseItemBehavior {

    /**
     * Returns what stays in the dispenser slot. When the last key is used, that returned stack is
     * the processed key itself, so it stays in the slot instead of being ejected. Otherwise the
     * processed single key is ejected through the default behaviour and the shrunken stack is
     * returned. A refused key is put back, so nothing is consumed.
     */
    @Override
    protected ItemStack execute(BlockSource source, ItemStack dispensed) {
        ServerLevel level = source.level();
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        // The target is the block the dispenser faces, one step from its own position.
        BlockPos targetPos = source.pos().relative(facing);

        // Check for minecarts/boats before doing block logic
        Entity targetEntity = findTargetEntity(level, targetPos);
        // Entity targets take priority, so a cart or boat standing in a lockable block's space is
        // handled instead of the block.
        if (targetEntity != null) {
            ItemStack singleKey = dispensed.split(1);
            ItemStack toEject = executeOnEntity(singleKey, level, targetEntity);
            // A null result means the entity refused the key, so the split-off key is put back
            // onto the stack.
            if (toEject == null) {
                dispensed.grow(1); // no charge
            } else {
                // if the original stack is now empty, return the key
                if (dispensed.isEmpty()) return toEject;

                // eject the key
                super.execute(source, toEject);
            }
            return dispensed;
        }

        BlockState targetState = level.getBlockState(targetPos);
        // Double-height blocks such as doors are always handled through their lower half, so a
        // lock placed from either half lands on the same position.
        if (targetState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && targetState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            targetPos = targetPos.below();
            targetState = level.getBlockState(targetPos);
        }

        // Non-lockable targets leave the stack untouched, and the dispenser neither ejects nor
        // consumes anything.
        if (!targetState.is(ModTags.LOCKABLE)) return dispensed;

        LockManager locks = LockManager.get(level);
        boolean isLocked = locks.isLocked(targetPos);
        // Only the ominous trial key counts as a master key, whatever its custom data says.
        boolean isMaster = dispensed.getItem() == Items.OMINOUS_TRIAL_KEY;

        if (isLocked) {
            int lockId = locks.getLockId(targetPos);
            int keyId  = getKeyId(dispensed);
            // A key with no stored id reads as -1 and can never match a lock.
            if (keyId != -1 && keyId == lockId) {
                boolean wasAutoNamed = KeyUtils.isAutoNamed(dispensed);

                // These components are captured from the dispensed stack before anything changes,
                // so the returned key can be rebuilt from them.
                CustomData savedData = dispensed.get(DataComponents.CUSTOM_DATA);
                ItemLore  savedLore  = dispensed.get(DataComponents.LORE);
                Component savedName  = dispensed.get(DataComponents.CUSTOM_NAME);

                locks.unlock(targetPos);
                KeyLockEvents.invalidateAdjacentHoppers(level, targetPos);
                syncLock(level, targetPos, false, false, null);
                // The lock id read before unlocking is passed on, so a companion block is unlocked
                // only if it shares that id.
                maybeUnlockAdjacent(level, targetPos, targetState, lockId);

                double[] c = KeyLockEvents.fxCenter(level, targetPos);
                KeyLockEvents.playUnlockFXAt(level, c[0], c[1], c[2]);

                // A fresh stack is built, and only the custom data, the lore and a name the player
                // chose are copied onto it. A name that was added automatically is left off, so
                // the key loses its target label.
                ItemStack cleanKey = new ItemStack(dispensed.getItem(), 1);
                cleanKey.set(DataComponents.CUSTOM_DATA, KeyUtils.buildUnlockedData(savedData));
                if (savedLore != null) cleanKey.set(DataComponents.LORE, savedLore);
                if (!wasAutoNamed && savedName != null)
                    cleanKey.set(DataComponents.CUSTOM_NAME, savedName);

                // Return or eject the unlocked key
                dispensed.shrink(1);
                if (dispensed.isEmpty()) return cleanKey;
                super.execute(source, cleanKey);
                return dispensed;
            } else {
                KeyLockEvents.playLockedFeedback(level, targetPos);
                return dispensed;
            }
        }

        ItemStack singleKey = dispensed.split(1);
        // This may assign a new id and write it, with lore and rarity, onto the split-off key
        // before the bound check runs.
        int keyId = getOrAssignKeyId(singleKey, locks);

        // A key whose id is already bound to another lock cannot lock a second target, so the key
        // goes back onto the stack.
        if (locks.isBound(keyId)) {
            KeyLockEvents.playLockedFeedback(level, targetPos);
            dispensed.grow(1);
            return dispensed;
        }

        // Close open doors and gates before locking
        if (targetState.hasProperty(BlockStateProperties.OPEN)
                && targetState.getValue(BlockStateProperties.OPEN)) {
            if (targetState.getBlock() instanceof DoorBlock doorBlock) {
                doorBlock.setOpen(null, level, targetState, targetPos, false);
                // The state is read again after closing, so the companion lookup and auto-naming
                // below see the closed door.
                targetState = level.getBlockState(targetPos);
            } else if (targetState.getBlock() instanceof FenceGateBlock) {
                level.setBlock(targetPos, targetState.setValue(BlockStateProperties.OPEN, false), 10);
                targetState = level.getBlockState(targetPos);
            }
        }

        locks.lock(targetPos, keyId, null, isMaster);
        syncLock(level, targetPos, true, isMaster, null);
        KeyLockEvents.playLockFX(level, targetPos, singleKey.getItem());

        // Companions are locked with the same key id and master flag, so one key later opens both
        // blocks.
        boolean isDouble = maybeLockAdjacent(level, targetPos, targetState, keyId, isMaster);
        // The name format depends on whether a companion was also locked and whether the key is a
        // master.
        String formatKey = KeyUtils.selectFormatKey(targetState, isDouble, isMaster);
        KeyUtils.applyAutoName(singleKey, formatKey, targetState.getBlock().getName());

        // Return or eject the locked key
        if (dispensed.isEmpty()) return singleKey;
        super.execute(source, singleKey);
        return dispensed;
    }

    /**
     * Only living chest minecarts and chest boats inside the one-block box count. When several
     * match, the first one returned by the level query is used.
     */
    private static Entity findTargetEntity(ServerLevel level, BlockPos pos) {
        AABB box = new AABB(pos);
        List<Entity> hits = level.getEntities(
                (Entity) null,
                box,
                e -> (e instanceof MinecartChest || e instanceof ChestBoat) && e.isAlive()
        );
        return hits.isEmpty() ? null : hits.get(0);
    }

    /**
     * Works on a key already split to one item. It returns the key to hand back, either the
     * rebuilt unlocked key or the newly locked and named key, or null when the entity refuses it.
     * The caller relies on null to put the key back. Entity locks are keyed by UUID, so they move
     * with the cart or boat.
     */
    private static ItemStack executeOnEntity(ItemStack singleKey, ServerLevel level, Entity entity) {
        LockManager locks = LockManager.get(level);
        UUID entityId = entity.getUUID();

        boolean isLocked = locks.isEntityLocked(entityId);
        boolean isMaster = singleKey.getItem() == Items.OMINOUS_TRIAL_KEY;

        if (isLocked) {
            int lockId = locks.getEntityLockId(entityId);
            int keyId = getKeyId(singleKey);

            if (keyId != -1 && keyId == lockId) {
                boolean wasAutoNamed = KeyUtils.isAutoNamed(singleKey);
                CustomData savedData = singleKey.get(DataComponents.CUSTOM_DATA);
                ItemLore  savedLore  = singleKey.get(DataComponents.LORE);
                Component savedName  = singleKey.get(DataComponents.CUSTOM_NAME);

                locks.unlockEntity(entityId);
                // Hoppers are looked up around the entity's current block position, since the
                // entity has no fixed block.
                KeyLockEvents.invalidateAdjacentHoppersEntity(level, entity.blockPosition());
                syncEntityLock(level, entityId, false, false, null);

                // Effects play at the entity's exact coordinates, not at a block centre.
                KeyLockEvents.playUnlockFXAt(level, entity.getX(), entity.getY(), entity.getZ());

                ItemStack cleanKey = new ItemStack(singleKey.getItem(), 1);
                cleanKey.set(DataComponents.CUSTOM_DATA, KeyUtils.buildUnlockedData(savedData));
                if (savedLore != null) cleanKey.set(DataComponents.LORE, savedLore);
                if (!wasAutoNamed && savedName != null)
                    cleanKey.set(DataComponents.CUSTOM_NAME, savedName);
                return cleanKey;
            } else {
                KeyLockEvents.playLockedFeedbackAt(level, entity.getX(), entity.getY(), entity.getZ());
                return null;
            }
        }

        int keyId = getOrAssignKeyId(singleKey, locks);
        // As with blocks, a key already bound elsewhere is refused, and null tells the caller to
        // restore it.
        if (locks.isBound(keyId)) {
            KeyLockEvents.playLockedFeedbackAt(level, entity.getX(), entity.getY(), entity.getZ());
            return null;
        }

        locks.lockEntity(entityId, keyId, null, isMaster);
        syncEntityLock(level, entityId, true, isMaster, null);
        KeyLockEvents.playLockFXAt(level, entity.getX(), entity.getY(), entity.getZ(), singleKey.getItem());

        // The entity type's description supplies the name that gets inserted into the chosen
        // format.
        String formatKey = KeyUtils.selectEntityFormatKey(entity, isMaster);
        KeyUtils.applyAutoName(singleKey, formatKey, entity.getType().getDescription());
        return singleKey;
    }

    /**
     * Returns -1 both when the stack has no custom data and when the tag lacks "key_id", so -1
     * works as the sentinel for "no id".
     */
    private static int getKeyId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return -1;
        CompoundTag tag = customData.copyTag();
        return tag.getIntOr("key_id", -1);
    }

    /**
     * Reuses an existing id unchanged. Otherwise the manager hands out the next id and it is
     * merged into a copy of any existing custom data, so other tag entries survive. The lore is
     * replaced by a single grey, non-italic line, so a new id of 7 shows as "Id #7". Master keys
     * become epic and all others uncommon.
     */
    private static int getOrAssignKeyId(ItemStack stack, LockManager locks) {
        int existing = getKeyId(stack);
        if (existing != -1) return existing;

        int newId = locks.assignNextKeyId();
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = existingData != null ? existingData.copyTag() : new CompoundTag();
        tag.putInt("key_id", newId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.RARITY, stack.getItem() == Items.OMINOUS_TRIAL_KEY ? Rarity.EPIC : Rarity.UNCOMMON);
        stack.set(DataComponents.LORE,
                new ItemLore(List.of(
                        Component.literal("Id #" + newId)
                                .withStyle(Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(false))
                ))
        );
        return newId;
    }

    private static void syncLock(ServerLevel level, BlockPos pos, boolean locked, boolean isMaster, UUID owner) {
        // Every player on the server is sent the packet, not only those in this level.
        level.getServer().getPlayerList().getPlayers().forEach(sp ->
                ServerPlayNetworking.send(sp, new LockSyncPacket(pos, locked, isMaster, false))
        );
    }

    private static void syncEntityLock(ServerLevel level, UUID entityId, boolean locked, boolean isMaster, UUID owner) {
        level.getServer().getPlayerList().getPlayers().forEach(sp ->
                ServerPlayNetworking.send(sp, new EntityLockSyncPacket(entityId, locked, isMaster, false))
        );
    }

    // ── Companion locking ──────────────────────────────────────────────────────
    // Returns true when the locked block was a full double-width unit:
    // two doors side-by-side, or two halves of a double/paired chest.

    private static boolean maybeLockAdjacent(ServerLevel level, BlockPos pos, BlockState state,
                                             int keyId, boolean isMaster) {
        if (state.getBlock() instanceof DoorBlock)      return maybeLockAdjacentDoor(level, pos, state, keyId, isMaster);
        if (state.getBlock() instanceof ChestBlock)     return maybeLockAdjacentChest(level, pos, state, keyId, isMaster);
        if (state.getBlock() instanceof TrapDoorBlock)  return maybeLockAdjacentTrapDoor(level, pos, state, keyId, isMaster);
        // FenceGateBlock: single-width gate, no companion
        return false;
    }

    /**
     * Doors, chests and trapdoors are the only blocks with companions. Any other lockable block,
     * such as a fence gate, releases only its own position.
     */
    private static void maybeUnlockAdjacent(ServerLevel level, BlockPos pos, BlockState state, int capturedLockId) {
        if (state.getBlock() instanceof DoorBlock)      { maybeUnlockAdjacentDoor(level, pos, state, capturedLockId); return; }
        if (state.getBlock() instanceof ChestBlock)     { maybeUnlockAdjacentChest(level, pos, state, capturedLockId); return; }
        if (state.getBlock() instanceof TrapDoorBlock)  { maybeUnlockAdjacentTrapDoor(level, pos, state, capturedLockId); return; }
    }

    // ── Double door ────────────────────────────────────────────────────────────

    private static boolean maybeLockAdjacentDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                  int keyId, boolean isMaster) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);
        // The partner sits on the side away from the hinge. A north-facing door hinged on the
        // right checks west, counter-clockwise of north, and a left-hinged one checks east.
        Direction adjacentDir = hinge == DoorHingeSide.RIGHT
                ? facing.getCounterClockWise() : facing.getClockWise();
        BlockPos adjacentPos = pos.relative(adjacentDir);
        BlockState adjacentState = level.getBlockState(adjacentPos);

        if (!(adjacentState.getBlock() instanceof DoorBlock)) return false;
        // A true double door needs the same facing and the opposite hinge. This rules out two
        // doors that merely stand side by side.
        if (adjacentState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing) return false;
        if (adjacentState.getValue(BlockStateProperties.DOOR_HINGE) == hinge) return false;
        // An already locked partner is left alone and the door counts as single, which avoids
        // overwriting another key's lock.
        if (LockManager.get(level).isLocked(adjacentPos)) return false;

        // An open partner is closed first, so both halves end up shut under the lock.
        if (adjacentState.getValue(BlockStateProperties.OPEN)) {
            ((DoorBlock) adjacentState.getBlock()).setOpen(null, level, adjacentState, adjacentPos, false);
        }
        LockManager.get(level).lock(adjacentPos, keyId, null, isMaster);
        syncLock(level, adjacentPos, true, isMaster, null);
        return true;
    }

    private static void maybeUnlockAdjacentDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                 int capturedLockId) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);
        Direction adjacentDir = hinge == DoorHingeSide.RIGHT
                ? facing.getCounterClockWise() : facing.getClockWise();
        BlockPos adjacentPos = pos.relative(adjacentDir);
        BlockState adjacentState = level.getBlockState(adjacentPos);

        if (!(adjacentState.getBlock() instanceof DoorBlock)) return;
        if (adjacentState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing) return;
        if (adjacentState.getValue(BlockStateProperties.DOOR_HINGE) == hinge) return;

        LockManager locks = LockManager.get(level);
        if (!locks.isLocked(adjacentPos)) return;
        // A partner locked with a different key stays locked.
        if (locks.getLockId(adjacentPos) != capturedLockId) return;

        locks.unlock(adjacentPos);
        syncLock(level, adjacentPos, false, false, null);
    }

    // ── Double chest ───────────────────────────────────────────────────────────

    private static boolean maybeLockAdjacentChest(ServerLevel level, BlockPos pos, BlockState state,
                                                   int keyId, boolean isMaster) {
        ChestType chestType = state.getValue(BlockStateProperties.CHEST_TYPE);
        // A single chest has no partner. Otherwise the chest type decides the side: RIGHT looks
        // counter-clockwise of the facing, and LEFT looks clockwise.
        if (chestType == ChestType.SINGLE) return false;

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction partnerDir = chestType == ChestType.RIGHT
                ? facing.getCounterClockWise() : facing.getClockWise();
        BlockPos partnerPos = pos.relative(partnerDir);

        // Only the partner's block type is checked here. Its facing and chest type are not
        // compared.
        if (!(level.getBlockState(partnerPos).getBlock() instanceof ChestBlock)) return false;
        if (LockManager.get(level).isLocked(partnerPos)) return false;

        LockManager.get(level).lock(partnerPos, keyId, null, isMaster);
        syncLock(level, partnerPos, true, isMaster, null);
        return true;
    }

    private static void maybeUnlockAdjacentChest(ServerLevel level, BlockPos pos, BlockState state,
                                                  int capturedLockId) {
        ChestType chestType = state.getValue(BlockStateProperties.CHEST_TYPE);
        if (chestType == ChestType.SINGLE) return;

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction partnerDir = chestType == ChestType.RIGHT
                ? facing.getCounterClockWise() : facing.getClockWise();
        BlockPos partnerPos = pos.relative(partnerDir);

        LockManager locks = LockManager.get(level);
        if (!locks.isLocked(partnerPos)) return;
        if (locks.getLockId(partnerPos) != capturedLockId) return;

        locks.unlock(partnerPos);
        // Hoppers next to the partner half are refreshed too, since either half exposes the shared
        // inventory.
        KeyLockEvents.invalidateAdjacentHoppers(level, partnerPos);
        syncLock(level, partnerPos, false, false, null);
    }

    // ── Double trapdoor ────────────────────────────────────────────────────────
    // Two neighbouring trapdoors at the same half, facing opposite directions.

    private static boolean maybeLockAdjacentTrapDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                      int keyId, boolean isMaster) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);
        // The neighbour is looked for in the facing direction. For a top-half trapdoor facing
        // north, the block to the north must be a top-half trapdoor facing south.
        BlockPos neighbourPos = pos.relative(facing);
        BlockState neighbourState = level.getBlockState(neighbourPos);

        if (!(neighbourState.getBlock() instanceof TrapDoorBlock)) return false;
        if (neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing.getOpposite()) return false;
        if (neighbourState.getValue(BlockStateProperties.HALF) != half) return false;
        if (LockManager.get(level).isLocked(neighbourPos)) return false;

        LockManager.get(level).lock(neighbourPos, keyId, null, isMaster);
        syncLock(level, neighbourPos, true, isMaster, null);
        return true;
    }

    private static void maybeUnlockAdjacentTrapDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                     int capturedLockId) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);
        BlockPos neighbourPos = pos.relative(facing);
        BlockState neighbourState = level.getBlockState(neighbourPos);

        if (!(neighbourState.getBlock() instanceof TrapDoorBlock)) return;
        if (neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing.getOpposite()) return;
        if (neighbourState.getValue(BlockStateProperties.HALF) != half) return;

        LockManager locks = LockManager.get(level);
        if (!locks.isLocked(neighbourPos)) return;
        // Only a neighbour locked with the same id as the unlocked trapdoor is released.
        if (locks.getLockId(neighbourPos) != capturedLockId) return;

        locks.unlock(neighbourPos);
        syncLock(level, neighbourPos, false, false, null);
    }
}
