package net.solnetia.ultimate_key_lock;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;
import net.solnetia.ultimate_key_lock.dispenser.KeyDispenserBehavior;
import net.solnetia.ultimate_key_lock.events.KeyLockEvents;
import net.solnetia.ultimate_key_lock.networking.EntityLockSyncPacket;
import net.solnetia.ultimate_key_lock.networking.KeyResetPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltimateKeyLock implements ModInitializer {
    public static final String MOD_ID = "ultimate_key_lock";

    // This logger is used to write text to the console and the log file.
    // It is considered best practice to use your mod id as the logger's name.
    // That way, it's clear which mod wrote info, warnings, and errors.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // This code runs as soon as Minecraft is in a mod-load-ready state.
        // However, some things (like resources) may still be uninitialized.
        // Proceed with mild caution.

        KeyLockEvents.register();
        // These run before the join handler below is added, so no join can send these packets
        // earlier.
        LockSyncPacket.register();
        EntityLockSyncPacket.register();
        KeyResetPacket.register();

        // Dispenser behavior for both keys
        DispenserBlock.registerBehavior(Items.TRIAL_KEY,          new KeyDispenserBehavior());
        // Each key item gets its own KeyDispenserBehavior instance.
        DispenserBlock.registerBehavior(Items.OMINOUS_TRIAL_KEY,  new KeyDispenserBehavior());

        LOGGER.info("Ultimate Key Lock initialized");

        // On join, send all block and entity locks to the joining player
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            // Locks are always read from the overworld's LockManager, whichever dimension the
            // player joins in, so every player receives the same full set.
            ServerLevel overworld = server.overworld();
            LockManager locks = LockManager.get(overworld);

            // One packet goes out per lock, each marked locked. The last flag is true only when
            // this player's UUID equals the lock's owner, so it is computed per recipient.
            locks.getAllBlockLocks().forEach((pos, lockData) ->
                    ServerPlayNetworking.send(player,
                            new LockSyncPacket(pos, true, lockData.isMaster(),
                                    player.getUUID().equals(lockData.owner()))));
            locks.getAllEntityLocks().forEach((entityId, lockData) ->
                    ServerPlayNetworking.send(player,
                            new EntityLockSyncPacket(entityId, true, lockData.isMaster(),
                                    player.getUUID().equals(lockData.owner()))));
        });
    }
}
