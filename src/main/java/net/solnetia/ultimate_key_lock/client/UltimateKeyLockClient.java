/*
 * Registers client-side receivers for three server packets, plus a disconnect hook. Block and
 * entity lock-state packets are passed into two client caches, keyed by block position and entity
 * id. Both caches are cleared on disconnect, so lock state from one session does not carry into
 * the next. A key-reset packet walks the local player's inventory and strips display components
 * from trial keys whose custom data carries the reset id.
 */
package net.solnetia.ultimate_key_lock.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.solnetia.ultimate_key_lock.ClientEntityLockCache;
import net.solnetia.ultimate_key_lock.ClientLockCache;
import net.solnetia.ultimate_key_lock.networking.EntityLockSyncPacket;
import net.solnetia.ultimate_key_lock.networking.KeyResetPacket;
import net.solnetia.ultimate_key_lock.networking.LockSyncPacket;

public class UltimateKeyLockClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Passes the packet's position and its locked, master and owner flags straight to the
        // cache; the receiver does no checking of its own.
        ClientPlayNetworking.registerGlobalReceiver(
                LockSyncPacket.TYPE,
                (payload, context) -> ClientLockCache.setLocked(payload.pos(), payload.locked(), payload.isMaster(), payload.isOwner())
        );

        ClientPlayNetworking.registerGlobalReceiver(
                EntityLockSyncPacket.TYPE,
                (payload, context) -> ClientEntityLockCache.setLocked(payload.entityId(), payload.locked(), payload.isMaster(), payload.isOwner())
        );

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientLockCache.clear();
            ClientEntityLockCache.clear();
        });

        ClientPlayNetworking.registerGlobalReceiver(
                KeyResetPacket.TYPE,
                (payload, context) -> {
                    int keyId = payload.keyId();
                    Inventory inv = context.player().getInventory();
                    for (int i = 0; i < inv.getContainerSize(); i++) {
                        ItemStack stack = inv.getItem(i);
                        if (stack.isEmpty()) continue;
                        // Only trial keys and ominous trial keys are examined; any other item is
                        // skipped, even if it carries key_id data.
                        if (stack.getItem() != Items.TRIAL_KEY && stack.getItem() != Items.OMINOUS_TRIAL_KEY) continue;

                        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
                        if (cd == null) continue;
                        // A key without a key_id tag reads as -1, so it matches only if the reset
                        // id is also -1; a key with key_id 7 matches a reset for 7.
                        if (cd.copyTag().getIntOr("key_id", -1) == keyId) {
                            // Strip the display components from keys bound to the reset id.
                            stack.remove(DataComponents.CUSTOM_NAME);
                            // The custom data itself, including key_id, is left on the stack, so
                            // the key still matches any later reset for the same id.
                            stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
                            stack.remove(DataComponents.RARITY);
                            stack.remove(DataComponents.LORE);
                        }
                    }
                }
        );
    }
}
