/*
 * Server-side handlers that let players lock and unlock blocks in the lockable tag, plus chest
 * minecarts and chest boats, with trial keys, and that refuse use, mining and breaking of locked
 * targets. Every use handler reads and writes the per-level LockManager, gives a key an id through
 * assignKeyId the first time it locks something, sends each change to every online player as a
 * sync packet, and then plays sound and particles at a point from fxCenter or entityFXPos. Paired
 * doors, double chests and facing trapdoor pairs are locked together under one id, and unlocking
 * one half frees its partner only if the partner carries the same id. Unlocking also touches
 * neighbouring hoppers. When a locked chest entity is destroyed, its lock is dropped and the key
 * is reset everywhere.
 */
package net.solnetia.ultimate_key_lock.events;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CopperChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.WeatheringCopperDoorBlock;
import net.minecraft.world.level.block.WeatheringCopperTrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.solnetia.ultimate_key_lock.KeyUtils;
import net.solnetia.ultimate_key_lock.LockManager;
import net.solnetia.ultimate_key_lock.ModTags;
import net.solnetia.ultimate_key_lock.networking.EntityLockSyncPacket;
import net.solnetia.ultimate_key_lock.networking.KeyResetPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

/**
 * Holds no mutable state of its own; all lock data comes from LockManager.get(level), so the same
 * static handlers serve every ServerLevel.
 */
public class KeyLockEvents {
    /**
     * Only these two items act as keys in any handler; holding the ominous one makes the new lock
     * a master lock, whose owner may still open it without the key.
     */
    private static final Set<Item> KEY_ITEMS = Set.of(
            Items.TRIAL_KEY,
            Items.OMINOUS_TRIAL_KEY
    );

    /**
     * The twelve waxed variants: chest, door and trapdoor at each of the four weather states. The
     * copper checks use this set to tell waxed from unwaxed blocks, which decides whether
     * honeycomb or an axe would change anything.
     */
    private static final Set<Block> WAXED_COPPER_BLOCKS = Set.of(
            Blocks.COPPER_CHEST.waxed().pick(WeatheringCopper.WeatherState.UNAFFECTED),
            Blocks.COPPER_CHEST.waxed().pick(WeatheringCopper.WeatherState.EXPOSED),
            Blocks.COPPER_CHEST.waxed().pick(WeatheringCopper.WeatherState.WEATHERED),
            Blocks.COPPER_CHEST.waxed().pick(WeatheringCopper.WeatherState.OXIDIZED),
            Blocks.COPPER_DOOR.waxed().pick(WeatheringCopper.WeatherState.UNAFFECTED),
            Blocks.COPPER_DOOR.waxed().pick(WeatheringCopper.WeatherState.EXPOSED),
            Blocks.COPPER_DOOR.waxed().pick(WeatheringCopper.WeatherState.WEATHERED),
            Blocks.COPPER_DOOR.waxed().pick(WeatheringCopper.WeatherState.OXIDIZED),
            Blocks.COPPER_TRAPDOOR.waxed().pick(WeatheringCopper.WeatherState.UNAFFECTED),
            Blocks.COPPER_TRAPDOOR.waxed().pick(WeatheringCopper.WeatherState.EXPOSED),
            Blocks.COPPER_TRAPDOOR.waxed().pick(WeatheringCopper.WeatherState.WEATHERED),
            Blocks.COPPER_TRAPDOOR.waxed().pick(WeatheringCopper.WeatherState.OXIDIZED)
    );

    // Door and trapdoor panel geometry
    private static final double PANEL_HALF_DEPTH = 3.0 / 32.0; // 0.09375

    // Chest boat geometry
    private static final double CHEST_BOAT_OFFSET = 0.5;

    /**
     * Wires the five handlers into Fabric events; for the use and attack callbacks, FAIL cancels
     * vanilla handling and PASS lets it go on.
     */
    public static void register() {
        UseBlockCallback.EVENT.register(KeyLockEvents::onUseBlock);
        UseEntityCallback.EVENT.register(KeyLockEvents::onUseEntity);
        // A BEFORE listener that returns false cancels the break, which is how onBlockBreak
        // protects locked blocks.
        PlayerBlockBreakEvents.BEFORE.register(KeyLockEvents::onBlockBreak);
        AttackBlockCallback.EVENT.register(KeyLockEvents::onAttackBlock);
        // ENTITY_UNLOAD fires for plain chunk unloads as well as real removal, so onEntityUnload
        // must check the removal reason itself.
        ServerEntityEvents.ENTITY_UNLOAD.register(KeyLockEvents::onEntityUnload);
    }

    // -------------------------------------------------------------------------
    // FX center positions
    // -------------------------------------------------------------------------

    public static double[] fxCenter(Level world, BlockPos pos) {
        // Picks the point where lock effects appear: the seam of a double chest, the face of a
        // door panel, the middle of a trapdoor panel, or the block centre for anything else;
        // returned as {x, y, z}.
        BlockState state = world.getBlockState(pos);

        // Double chests — centre between both halves
        if (state.getBlock() instanceof ChestBlock) {
            ChestType chestType = state.getValue(BlockStateProperties.CHEST_TYPE);
            // A SINGLE chest skips this branch and falls through to the plain block centre at the
            // end.
            if (chestType != ChestType.SINGLE) {
                Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
                // A RIGHT half finds its partner counter-clockwise from its facing and a LEFT half
                // finds it clockwise; for example, a north-facing RIGHT half has its partner to
                // the west.
                Direction partnerDir = (chestType == ChestType.RIGHT)
                        ? facing.getCounterClockWise()
                        : facing.getClockWise();
                BlockPos partner = pos.relative(partnerDir);
                // Adding 1.0 before halving lands on the shared edge: halves at x=10 and x=11 give
                // (10+11+1)/2 = 11.0, and z=5 on both gives 5.5.
                return new double[]{
                        (pos.getX() + partner.getX() + 1.0) / 2.0,
                        pos.getY() + 0.5,
                        (pos.getZ() + partner.getZ() + 1.0) / 2.0
                };
            }
        }

        // Doors — centre of the panel, averaged with a paired door
        if (state.getBlock() instanceof DoorBlock) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);

            // Pushes the point 0.5 minus 3/32 against the facing step; facing north (stepZ = -1)
            // gives cz = z + 0.5 + 0.40625 = z + 0.90625, while cx stays at x + 0.5.
            double cx = pos.getX() + 0.5 - facing.getStepX() * (0.5 - PANEL_HALF_DEPTH);
            double cy = pos.getY() + 0.5;
            double cz = pos.getZ() + 0.5 - facing.getStepZ() * (0.5 - PANEL_HALF_DEPTH);

            // The second door of a pair stands on the side away from this door's hinge, and it
            // counts only if it faces the same way with the opposite hinge.
            Direction adjacentDir = (hinge == DoorHingeSide.RIGHT)
                    ? facing.getCounterClockWise()
                    : facing.getClockWise();
            BlockPos adjacent = pos.relative(adjacentDir);
            BlockState adjacentState = world.getBlockState(adjacent);

            if (adjacentState.getBlock() instanceof DoorBlock
                    && adjacentState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
                    && adjacentState.getValue(BlockStateProperties.DOOR_HINGE) != hinge) {

                double acx = adjacent.getX() + 0.5 - facing.getStepX() * (0.5 - PANEL_HALF_DEPTH);
                double acz = adjacent.getZ() + 0.5 - facing.getStepZ() * (0.5 - PANEL_HALF_DEPTH);
                // Averaging the two panel points puts the effect on the seam between the double
                // doors instead of on one leaf.
                cx = (cx + acx) / 2.0;
                cz = (cz + acz) / 2.0;
            }

            return new double[]{cx, cy, cz};
        }

        // Trapdoors — panel in plane perpendicular to facing
        if (state.getBlock() instanceof TrapDoorBlock) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            Half half = state.getValue(BlockStateProperties.HALF);

            double cx = pos.getX() + 0.5;
            // A bottom trapdoor's panel lies just above the block floor and a top one just below
            // its ceiling, 3/32 in either way.
            double cy = (half == Half.BOTTOM)
                    ? pos.getY() + PANEL_HALF_DEPTH
                    : pos.getY() + 1.0 - PANEL_HALF_DEPTH;
            double cz = pos.getZ() + 0.5;

            // A partner trapdoor sits one block toward this one's facing, faces back toward it and
            // shares its half, so the pair meets edge to edge.
            BlockPos neighbour = pos.relative(facing);
            BlockState neighbourState = world.getBlockState(neighbour);
            if (neighbourState.getBlock() instanceof TrapDoorBlock
                    && neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing.getOpposite()
                    && neighbourState.getValue(BlockStateProperties.HALF) == half) {
                // For trapdoors at x=3 and x=4 this gives (3+4+1)/2 = 4.0, the line where the two
                // panels meet.
                cx = (pos.getX() + neighbour.getX() + 1.0) / 2.0;
                cz = (pos.getZ() + neighbour.getZ() + 1.0) / 2.0;
            }

            return new double[]{cx, cy, cz};
        }

        // Any other lockable block uses its centre.
        return new double[]{pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5};
    }

    /**
     * Gives the effect point for a lockable entity; only chest boats and chest minecarts are ever
     * locked, and any other entity just gets its own position.
     */
    private static double[] entityFXPos(Entity entity) {
        // Chest boat — offset toward the chest along the boat's yaw
        if (entity instanceof ChestBoat) {
            // Moves half a block along the boat's yaw: yaw 0 gives dx 0 and dz -0.5, and yaw 90
            // gives dx 0.5 and dz about 0.
            double yawRad = Math.toRadians(entity.getYRot());
            double dx = Math.sin(yawRad) * CHEST_BOAT_OFFSET;
            double dz = -Math.cos(yawRad) * CHEST_BOAT_OFFSET;
            return new double[]{
                    entity.getX() + dx,
                    entity.getY() + 0.5,
                    entity.getZ() + dz
            };
        }

        // Minecart chest FX at chest container height (y + 0.6)
        if (entity instanceof MinecartChest) {
            // Minecarts keep their x and z and move up 0.6 so the effect meets the chest rather
            // than the rails.
            return new double[]{
                    entity.getX(),
                    entity.getY() + 0.6,
                    entity.getZ()
            };
        }

        // Other entities — their own position
        return new double[]{entity.getX(), entity.getY(), entity.getZ()};
    }

    // -------------------------------------------------------------------------
    // Entity interaction
    // -------------------------------------------------------------------------

    private static InteractionResult onUseEntity(Player player, Level world,
                                                 InteractionHand hand, Entity entity,
                                                 EntityHitResult hitResult) {
        // Only the server decides lock state; PASS on the client lets the client carry on, and the
        // server's result then rules. The callback runs once per hand, which is why the off-hand
        // gets its own branch.
        if (world.isClientSide()) return InteractionResult.PASS;
        ServerLevel level = (ServerLevel) world;
        ItemStack stack = player.getItemInHand(hand);
        boolean holdingKey = KEY_ITEMS.contains(stack.getItem());

        // The off-hand branch refuses a locked chest minecart or chest boat unless the player is
        // sneaking, so an off-hand item cannot be used to open it. A chest boat only reaches the
        // lock check when sneaking, and then the check below lets it pass, so in practice only
        // chest minecarts can be refused here.
        if (hand != InteractionHand.MAIN_HAND) {
            // Off-hand: block locked chest entities unless sneaking
            if (!(entity instanceof MinecartChest) && !(entity instanceof ChestBoat)) {
                return InteractionResult.PASS;
            }
            if (entity instanceof ChestBoat && !player.isShiftKeyDown()) return InteractionResult.PASS;
            LockManager locks = LockManager.get(level);
            UUID entityId = entity.getUUID();
            if (locks.isEntityLocked(entityId) && !player.isShiftKeyDown()) {
                // Master lock owner gets through
                if (locks.isEntityMasterLock(entityId) && player.getUUID().equals(locks.getEntityOwner(entityId))) {
                    playMasterLockEntityFX(level, entity);
                    return InteractionResult.PASS;
                }
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // Only these two entity types can carry locks; every other entity falls through to
        // vanilla.
        if (!(entity instanceof MinecartChest) && !(entity instanceof ChestBoat)) {
            return InteractionResult.PASS;
        }

        // Chest boat — always require sneak regardless of key
        if (entity instanceof ChestBoat && !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        LockManager locks = LockManager.get(level);
        UUID entityId = entity.getUUID();
        boolean isLocked = locks.isEntityLocked(entityId);
        // Computed once before any change, so lock and unlock effects use the same point.
        double[] fxPos = entityFXPos(entity);

        if (holdingKey) {
            Item keyType = stack.getItem();

            if (isLocked) {
                int lockId = locks.getEntityLockId(entityId);
                int keyId = KeyUtils.getKeyId(stack);
                // A key with no id (-1) never matches, so a fresh key cannot open any lock.
                if (keyId != -1 && keyId == lockId) {
                    // Data, lore and name are read before shrink(1) below, while the stack still
                    // holds the key.
                    boolean wasAutoNamed = KeyUtils.isAutoNamed(stack);
                    CustomData savedData = stack.get(DataComponents.CUSTOM_DATA);
                    ItemLore savedLore = stack.get(DataComponents.LORE);
                    Component savedName = stack.get(DataComponents.CUSTOM_NAME);

                    // The lock is dropped first, then hoppers are touched, then every client gets
                    // the unlocked state, so server and clients agree before the effects play.
                    locks.unlockEntity(entityId);
                    invalidateAdjacentHoppersEntity(level, entity.blockPosition());
                    syncEntityLock(level, entityId, false, false, null);

                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    playUnlockFXAt(level, fxPos[0], fxPos[1], fxPos[2]);

                    // The slot is found before shrinking. With a single key the slot is then empty
                    // and the rebuilt key goes back into it; with, say, three stacked keys two
                    // stay there, so the rebuilt one goes to add() instead.
                    int returnSlot = player.getInventory().findSlotMatchingItem(stack);
                    stack.shrink(1);
                    ItemStack cleanKey = new ItemStack(keyType, 1);
                    // The rebuilt key's custom data comes from KeyUtils.buildUnlockedData, given
                    // the old data.
                    cleanKey.set(DataComponents.CUSTOM_DATA, KeyUtils.buildUnlockedData(savedData));
                    if (savedLore != null) {
                        cleanKey.set(DataComponents.LORE, savedLore);
                    }
                    // A name the key got when it locked something is dropped; a name the player
                    // gave it is kept.
                    if (!wasAutoNamed && savedName != null) cleanKey.set(DataComponents.CUSTOM_NAME, savedName);
                    if (returnSlot != -1 && player.getInventory().getItem(returnSlot).isEmpty()) {
                        player.getInventory().setItem(returnSlot, cleanKey);
                    } else if (!player.getInventory().add(cleanKey)) {
                        // Dropped only when add() finds no room in the inventory.
                        player.drop(cleanKey, false, Prediction.SERVER_ONLY);
                    }
                } else {
                    // A wrong key gets the locked feedback but still ends in SUCCESS below, so the
                    // chest is not opened.
                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    playLockedFeedbackAt(level, fxPos[0], fxPos[1], fxPos[2]);
                }
            } else {
                // Gives the key an id if it has none; this can move the key into another slot, as
                // set out in assignKeyId.
                int keyId = assignKeyId(stack, locks, player);
                // A key whose id already holds another lock cannot lock a second target.
                if (locks.isBound(keyId)) {
                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    playLockedFeedbackAt(level, fxPos[0], fxPos[1], fxPos[2]);
                    return InteractionResult.FAIL;
                }
                boolean isMaster = keyType == Items.OMINOUS_TRIAL_KEY;
                // Locking, then syncing with the owner, then effects, then naming the key: naming
                // finds the key by the id stamped just before.
                locks.lockEntity(entityId, keyId, player.getUUID(), isMaster);
                syncEntityLock(level, entityId, true, isMaster, player.getUUID());
                playLockFXAt(level, fxPos[0], fxPos[1], fxPos[2], keyType);
                nameKeyAfterEntity(player, keyId, entity, isMaster);
            }
            // SUCCESS uses up the click, so the same right-click does not also open the chest or
            // board the boat.
            return InteractionResult.SUCCESS;
        }

        // Without a key, a locked entity refuses everyone but its master-lock owner, who passes
        // with the master effect and opens it as normal.
        if (isLocked) {
            // Master lock owner passes through with FX
            if (locks.isEntityMasterLock(entityId) && player.getUUID().equals(locks.getEntityOwner(entityId))) {
                playMasterLockEntityFX(level, entity);
                return InteractionResult.PASS;
            }
            player.swing(hand, SwingAnimation.DEFAULT, true);
            playLockedFeedbackAt(level, fxPos[0], fxPos[1], fxPos[2]);
            return InteractionResult.FAIL;
        }

        return InteractionResult.PASS;
    }

    // -------------------------------------------------------------------------
    // Block interaction
    // -------------------------------------------------------------------------

    private static InteractionResult onUseBlock(Player player, Level world,
                                                InteractionHand hand,
                                                BlockHitResult hitResult) {
        // Client calls pass so the server alone judges the click.
        if (world.isClientSide()) return InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        boolean holdingKey = KEY_ITEMS.contains(stack.getItem());

        if (hand != InteractionHand.MAIN_HAND) {
            // Locks are stored at the lower half of two-high blocks, so a click on a door's top
            // half is looked up at the half below.
            BlockPos pos = normalizeDoorPos(world, hitResult.getBlockPos());
            // In the off-hand only sneaking gets past a lock; keys do nothing from this hand.
            if (LockManager.get((ServerLevel) world).isLocked(pos) && !player.isShiftKeyDown()) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        ServerLevel level = (ServerLevel) world;
        BlockPos pos = normalizeDoorPos(world, hitResult.getBlockPos());
        BlockState state = world.getBlockState(pos);
        // A key held on a block outside the lockable tag skips the key branch and is handled by
        // the locked and unlocked checks below.
        boolean isLockable = state.is(ModTags.LOCKABLE);

        LockManager locks = LockManager.get(level);
        boolean isLocked = locks.isLocked(pos);

        if (holdingKey && isLockable) {
            Item keyType = stack.getItem();

            if (isLocked) {
                int lockId = locks.getLockId(pos);
                int keyId = KeyUtils.getKeyId(stack);
                // The same rule as for entities: the key's id must be set and equal the stored
                // lock id.
                if (keyId != -1 && keyId == lockId) {
                    boolean wasAutoNamed = KeyUtils.isAutoNamed(stack);
                    CustomData savedData = stack.get(DataComponents.CUSTOM_DATA);
                    ItemLore savedLore = stack.get(DataComponents.LORE);
                    Component savedName = stack.get(DataComponents.CUSTOM_NAME);

                    // The block is unlocked before its partner: maybeUnlockAdjacent gets the id
                    // read before the unlock, and the state read before it, to find and match the
                    // partner.
                    locks.unlock(pos);
                    invalidateAdjacentHoppers(level, pos);
                    syncLock(level, pos, false, false, null);
                    maybeUnlockAdjacent(level, pos, state, lockId);
                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    // The centre is read after the partner is freed, but it depends only on block
                    // states, which the unlock leaves alone.
                    double[] c = fxCenter(world, pos);
                    playUnlockFXAt(level, c[0], c[1], c[2]);

                    // The slot is found before shrinking so that a lone key goes back where it
                    // was; see the entity branch for the stacked case.
                    int returnSlot = player.getInventory().findSlotMatchingItem(stack);
                    stack.shrink(1);
                    ItemStack cleanKey = new ItemStack(keyType, 1);
                    cleanKey.set(DataComponents.CUSTOM_DATA, KeyUtils.buildUnlockedData(savedData));
                    if (savedLore != null) {
                        cleanKey.set(DataComponents.LORE, savedLore);
                    }
                    if (!wasAutoNamed && savedName != null) cleanKey.set(DataComponents.CUSTOM_NAME, savedName);
                    if (returnSlot != -1 && player.getInventory().getItem(returnSlot).isEmpty()) {
                        player.getInventory().setItem(returnSlot, cleanKey);
                    } else if (!player.getInventory().add(cleanKey)) {
                        player.drop(cleanKey, false, Prediction.SERVER_ONLY);
                    }
                } else {
                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    double[] c = fxCenter(world, pos);
                    playLockedFeedbackAt(level, c[0], c[1], c[2]);
                }
            } else {
                int keyId = assignKeyId(stack, locks, player);
                // Refuses an id that is already bound, so one key never holds two separate locks.
                if (locks.isBound(keyId)) {
                    player.swing(hand, SwingAnimation.DEFAULT, true);
                    double[] c = fxCenter(world, pos);
                    playLockedFeedbackAt(level, c[0], c[1], c[2]);
                    return InteractionResult.FAIL;
                }

                // Close open doors and fence gates before locking
                if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
                    if (world.getBlockState(pos).getBlock() instanceof DoorBlock doorBlock) {
                        // A door is shut through setOpen with no entity, and the state is read
                        // again so the partner lookup and the key name see the closed door.
                        doorBlock.setOpen(null, level, state, pos, false);
                        state = world.getBlockState(pos);
                    } else if (world.getBlockState(pos).getBlock() instanceof FenceGateBlock) {
                        // A fence gate has its OPEN value cleared straight in the level, with
                        // update flags 10.
                        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, false), 10);
                        state = world.getBlockState(pos);
                    }
                }

                boolean isMaster = keyType == Items.OMINOUS_TRIAL_KEY;
                locks.lock(pos, keyId, player.getUUID(), isMaster);
                syncLock(level, pos, true, isMaster, player.getUUID());
                // isDouble is true only when a partner was newly locked by this click; it chooses
                // the key's name format.
                boolean isDouble = maybeLockAdjacent(level, pos, state, keyId, player.getUUID(), isMaster);
                double[] c = fxCenter(world, pos);
                playLockFXAt(level, c[0], c[1], c[2], keyType);
                // The key is named after the block from the state after closing.
                nameKeyAfterBlock(player, keyId, state, isDouble, isMaster);
            }
            return InteractionResult.SUCCESS;
        }

        // Locked, and not a key on a lockable block. The checks run in order: a copper action that
        // would change nothing fails, a real wax or scrape goes through, then sneaking with an
        // item goes through, then the master owner, and anyone else is refused.
        if (isLocked) {
            if (isCopperBlockNoOp(stack, state, player)) {
                return InteractionResult.FAIL;
            }
            if (isCopperBlockAlteration(stack, state, player)) {
                return InteractionResult.PASS;
            }
            // Sneaking with a non-key item in the main hand passes, so the player can place or use
            // it against the locked block.
            if (!holdingKey && player.isShiftKeyDown() && !stack.isEmpty()) {
                return InteractionResult.PASS;
            }
            // Only pass through to dual-wield if sneaking AND there is an off-hand item
            if (player.isShiftKeyDown() && !KEY_ITEMS.contains(stack.getItem())
                    && !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty()) {
                return InteractionResult.PASS;
            }
            // Master lock FX for owner
            if (locks.isMasterLock(pos) && player.getUUID().equals(locks.getOwner(pos))) {
                playMasterLockFX(level, pos, world.getBlockState(pos));
                return InteractionResult.PASS;
            }
            // Everyone else swings, gets smoke and the reject sound, and the use is cancelled.
            player.swing(hand, SwingAnimation.DEFAULT, true);
            double[] c = fxCenter(world, pos);
            playLockedFeedbackAt(level, c[0], c[1], c[2]);
            return InteractionResult.FAIL;
        }

        return InteractionResult.PASS;
    }

    /**
     * Sneaking with honeycomb or an axe on a locked copper block passes when the action would
     * change it. Honeycomb waxes anything unwaxed; an axe removes wax or scrapes weathering. Door
     * and trapdoor classes are tested before the plain DoorBlock and TrapDoorBlock tests, since
     * the copper classes are also doors and trapdoors.
     */
    public static boolean isCopperBlockAlteration(ItemStack stack, BlockState state, Player player) {
        if (!player.isShiftKeyDown()) return false;
        boolean isWaxed = WAXED_COPPER_BLOCKS.contains(state.getBlock());

        if (state.getBlock() instanceof CopperChestBlock copperChest) {
            // A copper chest takes honeycomb only while unwaxed; an axe changes it when it is
            // waxed or weathered past UNAFFECTED.
            if (stack.getItem() == Items.HONEYCOMB && !isWaxed) return true;
            if (stack.is(ItemTags.AXES)) {
                if (isWaxed) return true;
                if (copperChest.getState() != WeatheringCopper.WeatherState.UNAFFECTED) return true;
            }
            return false;
        }
        if (state.getBlock() instanceof WeatheringCopperDoorBlock door) {
            if (stack.getItem() == Items.HONEYCOMB) return true;
            // For an unwaxed copper door an axe matters only when it is weathered; an UNAFFECTED
            // one would not change.
            if (stack.is(ItemTags.AXES)) return door.getAge() != WeatheringCopper.WeatherState.UNAFFECTED;
            return false;
        }
        // A waxed copper door that is not matched above gets wax removed by an axe, so only the
        // axe counts.
        if (isWaxed && state.getBlock() instanceof DoorBlock) {
            return stack.is(ItemTags.AXES);
        }
        if (state.getBlock() instanceof WeatheringCopperTrapDoorBlock trapdoor) {
            if (stack.getItem() == Items.HONEYCOMB) return true;
            if (stack.is(ItemTags.AXES)) return trapdoor.getAge() != WeatheringCopper.WeatherState.UNAFFECTED;
            return false;
        }
        // Likewise, a waxed trapdoor counts only the axe.
        if (isWaxed && state.getBlock() instanceof TrapDoorBlock) {
            return stack.is(ItemTags.AXES);
        }
        return false;
    }

    // Returns true when an action would fire but have no visible effect — the interaction fails
    public static boolean isCopperBlockNoOp(ItemStack stack, BlockState state, Player player) {
        // The mirror of isCopperBlockAlteration for the same sneaking case: honeycomb on an
        // already waxed block, or an axe on an unwaxed UNAFFECTED one. onUseBlock fails these
        // quietly before the locked feedback would play.
        if (!player.isShiftKeyDown()) return false;
        boolean isWaxed = WAXED_COPPER_BLOCKS.contains(state.getBlock());

        if (state.getBlock() instanceof CopperChestBlock copperChest) {
            if (stack.getItem() == Items.HONEYCOMB && isWaxed) return true;
            // Unwaxed and UNAFFECTED leaves an axe nothing to strip or scrape on the chest.
            if (stack.is(ItemTags.AXES) && !isWaxed
                    && copperChest.getState() == WeatheringCopper.WeatherState.UNAFFECTED) return true;
            return false;
        }
        if (state.getBlock() instanceof WeatheringCopperDoorBlock door) {
            if (stack.getItem() == Items.HONEYCOMB && isWaxed) return true;
            if (stack.is(ItemTags.AXES) && door.getAge() == WeatheringCopper.WeatherState.UNAFFECTED) return true;
            return false;
        }
        if (isWaxed && state.getBlock() instanceof DoorBlock) {
            // Honeycomb on a waxed door would change nothing.
            return stack.getItem() == Items.HONEYCOMB;
        }
        if (state.getBlock() instanceof WeatheringCopperTrapDoorBlock trapdoor) {
            if (stack.getItem() == Items.HONEYCOMB && isWaxed) return true;
            if (stack.is(ItemTags.AXES) && trapdoor.getAge() == WeatheringCopper.WeatherState.UNAFFECTED) return true;
            return false;
        }
        if (isWaxed && state.getBlock() instanceof TrapDoorBlock) {
            // Honeycomb on a waxed trapdoor would change nothing.
            return stack.getItem() == Items.HONEYCOMB;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Protection — block breaking
    // -------------------------------------------------------------------------

    private static boolean onBlockBreak(Level world, Player player, BlockPos pos,
                                        BlockState state, BlockEntity blockEntity) {
        // Returning true on the client leaves the break to the server's answer.
        if (world.isClientSide()) return true;
        // Breaking either half of a locked door finds the lock stored at the lower half.
        BlockPos normalized = normalizeDoorPos(world, pos);
        LockManager locks = LockManager.get((ServerLevel) world);
        // Creative players may break locked blocks; anyone else gets the locked feedback and the
        // break is cancelled.
        if (locks.isLocked(normalized) && !player.isCreative()) {
            double[] c = fxCenter(world, normalized);
            playLockedFeedbackAt((ServerLevel) world, c[0], c[1], c[2]);
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Protection — attack block (stops non-creative players mining locked blocks)
    // -------------------------------------------------------------------------

    private static InteractionResult onAttackBlock(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction) {
        // Stops mining from starting on a locked block, with no effect played; off-hand hits and
        // creative players pass.
        if (world.isClientSide()) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player.isCreative()) return InteractionResult.PASS;
        BlockPos normalized = normalizeDoorPos(world, pos);
        LockManager locks = LockManager.get((ServerLevel) world);
        if (locks.isLocked(normalized)) {
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    // -------------------------------------------------------------------------
    // Key ID assignment
    // -------------------------------------------------------------------------

    private static int assignKeyId(ItemStack stack, LockManager locks, Player player) {
        // A key that already has an id keeps it; only an unmarked key gets a new one.
        int existing = KeyUtils.getKeyId(stack);
        if (existing != -1) return existing;

        // The slot is read before shrinking, so a lone key's slot is empty afterwards and the new
        // key can go straight back into it.
        int slot = player.getInventory().findSlotMatchingItem(stack);
        // The new id comes from LockManager, which tracks the ids it has handed out.
        int newId = locks.assignNextKeyId();
        Item keyType = stack.getItem();
        boolean isMaster = (keyType == Items.OMINOUS_TRIAL_KEY);
        boolean wasAutoNamed = KeyUtils.isAutoNamed(stack);
        Component savedName = stack.get(DataComponents.CUSTOM_NAME);

        // Only one key is taken from the stack; others left in it stay unmarked.
        stack.shrink(1);

        // The new key's custom data holds only the key_id entry and none of the old stack's data.
        CompoundTag tag = new CompoundTag();
        tag.putInt("key_id", newId);
        ItemStack newKey = new ItemStack(keyType, 1);
        newKey.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Master keys show as EPIC and normal ones as UNCOMMON.
        newKey.set(DataComponents.RARITY,
                isMaster ? Rarity.EPIC
                        : Rarity.UNCOMMON);
        // The lore shows the id; for id 7 it reads "Id #7" in gray, without italics.
        newKey.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Id #" + newId)
                        .withStyle(Style.EMPTY
                                .withColor(ChatFormatting.GRAY)
                                .withItalic(false))
        )));
        // A player-given name carries over and an automatic one is dropped, so the later naming
        // step can set a fresh one.
        if (!wasAutoNamed && savedName != null) newKey.set(DataComponents.CUSTOM_NAME, savedName);

        // With a stack of several keys the slot is not empty, so the marked key goes to add(), or
        // is dropped if the inventory is full; that is why naming looks it up by id.
        if (slot != -1 && player.getInventory().getItem(slot).isEmpty()) {
            player.getInventory().setItem(slot, newKey);
        } else if (!player.getInventory().add(newKey)) {
            player.drop(newKey, false, Prediction.SERVER_ONLY);
        }
        return newId;
    }

    private static void nameKeyAfterBlock(Player player, int keyId, BlockState state, boolean isDouble, boolean isMaster) {
        // The name format depends on whether the block is doubled and whether the lock is a
        // master; the block's name fills it in.
        String formatKey = KeyUtils.selectFormatKey(state, isDouble, isMaster);
        Component nameArg = state.getBlock().getName();
        applyKeyName(player, keyId, formatKey, nameArg);
    }

    private static void nameKeyAfterEntity(Player player, int keyId, Entity entity, boolean isMaster) {
        // For entities the entity type's description is used as the name.
        String formatKey = KeyUtils.selectEntityFormatKey(entity, isMaster);
        Component nameArg = entity.getType().getDescription();
        applyKeyName(player, keyId, formatKey, nameArg);
    }

    /**
     * Walks every slot of the inventory and auto-names the first stack carrying this key id, then
     * stops; if no slot matches, for example because the key was dropped, nothing is named.
     */
    public static void applyKeyName(Player player, int keyId, String formatKey, Component nameArg) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (KeyUtils.getKeyId(s) == keyId) {
                KeyUtils.applyAutoName(s, formatKey, nameArg);
                break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // FX
    // -------------------------------------------------------------------------

    public static void playLockFX(ServerLevel level, BlockPos pos, Item keyType) {
        // Block-position forms of the effects below, placed at the block centre instead of a
        // computed centre.
        playLockFXAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, keyType);
    }

    public static void playUnlockFX(ServerLevel level, BlockPos pos) {
        playUnlockFXAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static void playLockedFeedback(ServerLevel level, BlockPos pos) {
        playLockedFeedbackAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * With a null player the sound goes to every nearby listener, the clicking player included.
     * Particles rise 0.5 above the point; a master key adds a second sound and omen particles
     * instead of wax sparks.
     */
    public static void playLockFXAt(ServerLevel level, double x, double y, double z, Item keyType) {
        level.playSound(null, x, y, z, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 1.0f, 1.0f);
        if (keyType == Items.OMINOUS_TRIAL_KEY) {
            level.playSound(null, x, y, z, SoundEvents.TRIAL_SPAWNER_DETECT_PLAYER, SoundSource.BLOCKS, 1.0f, 1.0f);
            // Three particles with spread (0, 0, 0.1) and speed 1.0.
            level.sendParticles(ParticleTypes.TRIAL_OMEN, x, y + 0.5, z, 3, 0.0, 0.0, 0.1, 1.0);
        } else {
            level.sendParticles(ParticleTypes.WAX_ON, x, y + 0.5, z, 3, 0.1, 0.1, 0.2, 1.0);
        }
    }

    /**
     * Unlocking uses the vault's fail sound and wax-off sparks, 0.5 above the point.
     */
    public static void playUnlockFXAt(ServerLevel level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.VAULT_INSERT_ITEM_FAIL, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.sendParticles(ParticleTypes.WAX_OFF, x, y + 0.5, z, 3, 0.1, 0.1, 0.2, 1.0);
    }

    /**
     * The refusal effect: the reject sound and ten slow smoke particles, 0.5 above the point.
     */
    public static void playLockedFeedbackAt(ServerLevel level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.VAULT_REJECT_REWARDED_PLAYER, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.5, z, 10, 0.0, 0.1, 0.1, 0.02);
    }

    /**
     * Chests, barrels and cabinets get the shutter sound and a ring of ominous particles at the
     * block's base height; other blocks get the activate sound and a single omen particle at the
     * centre. The sound plays at half volume.
     */
    public static void playMasterLockFX(ServerLevel level, BlockPos pos, BlockState state) {
        boolean isChest = state.getBlock() instanceof ChestBlock
                || state.getBlock() instanceof BarrelBlock
                || isCabinet(state);
        SoundEvent sound = isChest ? SoundEvents.VAULT_OPEN_SHUTTER : SoundEvents.VAULT_ACTIVATE;
        double[] c = fxCenter(level, pos);
        level.playSound(null, c[0], c[1], c[2], sound, SoundSource.BLOCKS, 0.5f, 1.0f);
        if (isChest) {
            // The y is pos.getY(), the block floor, not the centre height c[1].
            level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                    c[0], pos.getY(), c[2], 10, 0.0, 0.0, 0.0, 0.01);
        } else {
            level.sendParticles(ParticleTypes.TRIAL_OMEN, c[0], c[1], c[2], 1, 0.0, 0.0, 0.1, 1.0);
        }
    }

    public static void playMasterLockEntityFX(ServerLevel level, Entity entity) {
        // Entity master effect: the shutter sound and five ominous particles at the entity's
        // effect point.
        double[] fxPos = entityFXPos(entity);
        level.playSound(null, fxPos[0], fxPos[1], fxPos[2],
                SoundEvents.VAULT_OPEN_SHUTTER, SoundSource.BLOCKS, 0.5f, 1.0f);
        level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                fxPos[0], fxPos[1], fxPos[2], 5, 0.0, 0.0, 0.0, 0.01);
    }

    // -------------------------------------------------------------------------
    // Sync helpers
    // -------------------------------------------------------------------------

    public static void syncLock(ServerLevel level, BlockPos pos, boolean locked, boolean isMaster, UUID owner) {
        // Sent to every online player on the server, not only those in this level; the last flag
        // is true only for the receiving owner, and a null owner, as used on unlock, makes it
        // false for all.
        level.getServer().getPlayerList().getPlayers().forEach(sp ->
                ServerPlayNetworking.send(sp, new LockSyncPacket(pos, locked, isMaster,
                        owner != null && owner.equals(sp.getUUID()))));
    }

    private static void syncEntityLock(ServerLevel level, UUID entityId, boolean locked, boolean isMaster, UUID owner) {
        // The entity form of syncLock, keyed by entity UUID and with the same per-player owner
        // flag.
        level.getServer().getPlayerList().getPlayers().forEach(sp ->
                ServerPlayNetworking.send(sp, new EntityLockSyncPacket(entityId, locked, isMaster,
                        owner != null && owner.equals(sp.getUUID()))));
    }

    // -------------------------------------------------------------------------
    // Door normalization — upper half maps to the lower half
    // -------------------------------------------------------------------------

    private static BlockPos normalizeDoorPos(Level world, BlockPos pos) {
        // Any block with a DOUBLE_BLOCK_HALF property maps its upper half one block down, so
        // (0,65,0) becomes (0,64,0); other positions come back as given.
        BlockState state = world.getBlockState(pos);
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }

    // -------------------------------------------------------------------------
    // Entity unload cleanup
    // -------------------------------------------------------------------------

    private static void onEntityUnload(Entity entity, ServerLevel level) {
        // Only the two lockable entity types can hold a lock, so every other unload is ignored.
        if (!(entity instanceof MinecartChest) && !(entity instanceof ChestBoat)) return;

        LockManager locks = LockManager.get(level);
        UUID entityId = entity.getUUID();

        if (!locks.isEntityLocked(entityId)) return;
        // The removal check runs after the lock check, so unlocked entities never reach it.
        if (!entity.isRemoved() || !entity.getRemovalReason().shouldDestroy()) return; // entity still present or only unloaded — keep the lock

        // Entity was destroyed — drop the lock and reset its key
        int keyId = locks.getEntityLockId(entityId);
        locks.unlockEntity(entityId);
        // Hoppers next to the block the entity last stood in are touched.
        invalidateAdjacentHoppersEntity(level, entity.blockPosition());

        // Each online player gets the unlock and the key reset, and any copy of this key in their
        // inventory loses its lock cosmetics.
        level.getServer().getPlayerList().getPlayers().forEach(sp -> {
            ServerPlayNetworking.send(sp, new EntityLockSyncPacket(entityId, false, false, false));
            ServerPlayNetworking.send(sp, new KeyResetPacket(keyId));
            KeyUtils.stripKeyCosmetics(sp.getInventory(), keyId);
        });

        // Copies of the key outside player inventories are then reset through
        // KeyUtils.stripKeyInWorld.
        KeyUtils.stripKeyInWorld(level, keyId);
    }

    // -------------------------------------------------------------------------
    // FarmersDelight cabinets
    // -------------------------------------------------------------------------

    private static boolean isCabinet(BlockState state) {
        // Matches by registry id: the namespace must equal the literal and the path must end in
        // "_cabinet".
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "farmersdelight".equals(id.getNamespace()) && id.getPath().endsWith("_cabinet");
    }

    // -------------------------------------------------------------------------
    // Adjacent lock / unlock — doors and chests
    // -------------------------------------------------------------------------

    private static boolean maybeLockAdjacent(ServerLevel level, BlockPos pos, BlockState state,
                                             int keyId, UUID owner, boolean isMaster) {
        // Sends the new lock on to a partner door, chest half or trapdoor; returns true only if a
        // partner was newly locked.
        if (state.getBlock() instanceof DoorBlock) {
            return maybeLockAdjacentDoor(level, pos, state, keyId, owner, isMaster);
        }
        if (state.getBlock() instanceof ChestBlock) {
            return maybeLockAdjacentChest(level, pos, state, keyId, owner, isMaster);
        }
        if (state.getBlock() instanceof TrapDoorBlock) {
            return maybeLockAdjacentTrapDoor(level, pos, state, keyId, owner, isMaster);
        }
        return false;
    }

    private static void maybeUnlockAdjacent(ServerLevel level, BlockPos pos, BlockState state,
                                            int capturedLockId) {
        // Uses the state read before the unlock and the id it held, so only a partner carrying
        // that same id is freed.
        if (state.getBlock() instanceof DoorBlock) {
            maybeUnlockAdjacentDoor(level, pos, state, capturedLockId);
        } else if (state.getBlock() instanceof ChestBlock) {
            maybeUnlockAdjacentChest(level, pos, state, capturedLockId);
        } else if (state.getBlock() instanceof TrapDoorBlock) {
            maybeUnlockAdjacentTrapDoor(level, pos, state, capturedLockId);
        }
    }

    private static boolean maybeLockAdjacentDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                 int keyId, UUID owner, boolean isMaster) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);

        // The same partner rule as fxCenter: on the side away from the hinge, same facing,
        // opposite hinge.
        Direction adjacentDir = (hinge == DoorHingeSide.RIGHT)
                ? facing.getCounterClockWise()
                : facing.getClockWise();
        BlockPos adjacentPos = pos.relative(adjacentDir);
        BlockState adjacentState = level.getBlockState(adjacentPos);

        if (adjacentState.getBlock() instanceof DoorBlock
                && adjacentState.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
                && adjacentState.getValue(BlockStateProperties.DOOR_HINGE) != hinge
                && !LockManager.get(level).isLocked(adjacentPos)) {
            // An open partner door is shut so the pair locks closed together.
            if (adjacentState.getValue(BlockStateProperties.OPEN)) {
                ((DoorBlock) adjacentState.getBlock()).setOpen(null, level, adjacentState, adjacentPos, false);
            }
            // The partner gets the same id, owner and master flag, so the one key opens both.
            LockManager.get(level).lock(adjacentPos, keyId, owner, isMaster);
            syncLock(level, adjacentPos, true, isMaster, owner);
            return true;
        }
        return false;
    }

    private static void maybeUnlockAdjacentDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                int capturedLockId) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);

        Direction adjacentDir = (hinge == DoorHingeSide.RIGHT)
                ? facing.getCounterClockWise()
                : facing.getClockWise();
        BlockPos adjacentPos = pos.relative(adjacentDir);
        BlockState adjacentState = level.getBlockState(adjacentPos);

        // Each test returns early, so a partner that is missing, turned another way or hinged the
        // same way stays locked.
        if (!(adjacentState.getBlock() instanceof DoorBlock)) return;
        if (adjacentState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing) return;
        if (adjacentState.getValue(BlockStateProperties.DOOR_HINGE) == hinge) return;

        LockManager locks = LockManager.get(level);
        if (!locks.isLocked(adjacentPos)) return;
        // A partner locked with a different key keeps its lock.
        if (locks.getLockId(adjacentPos) != capturedLockId) return;

        locks.unlock(adjacentPos);
        syncLock(level, adjacentPos, false, false, null);
    }

    private static boolean maybeLockAdjacentChest(ServerLevel level, BlockPos pos, BlockState state,
                                                  int keyId, UUID owner, boolean isMaster) {
        ChestType chestType = state.getValue(BlockStateProperties.CHEST_TYPE);
        // A single chest has no partner to lock.
        if (chestType == ChestType.SINGLE) return false;

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction partnerDir = (chestType == ChestType.RIGHT)
                ? facing.getCounterClockWise()
                : facing.getClockWise();
        BlockPos partnerPos = pos.relative(partnerDir);

        // The partner must be a chest block, though its chest type is not checked.
        if (!(level.getBlockState(partnerPos).getBlock() instanceof ChestBlock)) return false;
        if (LockManager.get(level).isLocked(partnerPos)) return false;

        LockManager.get(level).lock(partnerPos, keyId, owner, isMaster);
        syncLock(level, partnerPos, true, isMaster, owner);
        return true;
    }

    private static void maybeUnlockAdjacentChest(ServerLevel level, BlockPos pos, BlockState state,
                                                 int capturedLockId) {
        ChestType chestType = state.getValue(BlockStateProperties.CHEST_TYPE);
        // The partner is found from the CHEST_TYPE of the state read before the unlock; a single
        // chest has none.
        if (chestType == ChestType.SINGLE) return;

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction partnerDir = (chestType == ChestType.RIGHT)
                ? facing.getCounterClockWise()
                : facing.getClockWise();
        BlockPos partnerPos = pos.relative(partnerDir);

        LockManager locks = LockManager.get(level);
        // Freed only if still locked under the id this half just gave up.
        if (!locks.isLocked(partnerPos)) return;
        if (locks.getLockId(partnerPos) != capturedLockId) return;

        locks.unlock(partnerPos);
        // The freed half's hoppers are touched as well, since a double chest spans both blocks.
        invalidateAdjacentHoppers(level, partnerPos);
        syncLock(level, partnerPos, false, false, null);
    }

    // -------------------------------------------------------------------------
    // Adjacent lock / unlock — trapdoors
    // -------------------------------------------------------------------------

    private static boolean maybeLockAdjacentTrapDoor(ServerLevel level, BlockPos pos, BlockState state,
                                                     int keyId, UUID owner, boolean isMaster) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);
        // A partner trapdoor is one block toward the facing and faces back toward this one, in the
        // same half.
        BlockPos neighbourPos = pos.relative(facing);
        BlockState neighbourState = level.getBlockState(neighbourPos);

        if (!(neighbourState.getBlock() instanceof TrapDoorBlock)) return false;
        if (neighbourState.getValue(BlockStateProperties.HORIZONTAL_FACING) != facing.getOpposite()) return false;
        if (neighbourState.getValue(BlockStateProperties.HALF) != half) return false;
        // A partner that already has its own lock keeps it.
        if (LockManager.get(level).isLocked(neighbourPos)) return false;

        LockManager.get(level).lock(neighbourPos, keyId, owner, isMaster);
        syncLock(level, neighbourPos, true, isMaster, owner);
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
        // The same id match as for doors and chests guards the partner unlock.
        if (!locks.isLocked(neighbourPos)) return;
        if (locks.getLockId(neighbourPos) != capturedLockId) return;

        locks.unlock(neighbourPos);
        syncLock(level, neighbourPos, false, false, null);
    }

    // -------------------------------------------------------------------------
    // Hopper cache invalidation
    // -------------------------------------------------------------------------

    public static void invalidateAdjacentHoppers(ServerLevel level, BlockPos unlockedPos) {
        // Checks all six faces. Each hopper with a hopper block entity is marked changed, its
        // comparator output is refreshed, and a block update is sent to clients.
        for (Direction dir : Direction.values()) {
            BlockPos neighbourPos = unlockedPos.relative(dir);
            BlockState neighbourState = level.getBlockState(neighbourPos);
            if (neighbourState.getBlock() instanceof HopperBlock) {
                BlockEntity be = level.getBlockEntity(neighbourPos);
                if (be instanceof HopperBlockEntity hopper) {
                    hopper.setChanged();
                    level.updateNeighbourForOutputSignal(neighbourPos, neighbourState.getBlock());
                    level.sendBlockUpdated(neighbourPos, neighbourState, neighbourState, Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * The same as the block form but without the comparator refresh; pos is the entity's block
     * position, so only hoppers touching that block are reached.
     */
    public static void invalidateAdjacentHoppersEntity(ServerLevel level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos neighbourPos = pos.relative(dir);
            if (level.getBlockState(neighbourPos).getBlock() instanceof HopperBlock) {
                BlockEntity be = level.getBlockEntity(neighbourPos);
                if (be instanceof HopperBlockEntity hopper) {
                    hopper.setChanged();
                    level.sendBlockUpdated(neighbourPos, level.getBlockState(neighbourPos),
                            level.getBlockState(neighbourPos), Block.UPDATE_ALL);
                }
            }
        }
    }
}
