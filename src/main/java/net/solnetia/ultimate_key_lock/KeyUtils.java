/*
 * Manages how trial keys and ominous trial keys look when they act as lock keys. applyAutoName
 * gives a key a coloured translatable name, a rarity and an enchantment glint, and records the
 * chosen format key under "auto_name" in its custom data. The strip methods undo this for every
 * stack whose "key_id" matches, in a player inventory or across a loaded level. selectFormatKey
 * and selectEntityFormatKey pick the translation key from the locked block or entity, adding
 * ".master" for master keys. isAutoNamed treats a stack as auto-named when it has no custom name
 * or a translatable name under the mod's format prefix, and only such names are replaced or
 * removed.
 */
package net.solnetia.ultimate_key_lock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class KeyUtils {

    /**
     * Visits every slot index below getContainerSize. Empty slots and unrelated items are filtered
     * out inside stripItemStackCosmetics.
     */
    public static void stripKeyCosmetics(Inventory inventory, int keyId) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            stripItemStackCosmetics(inventory.getItem(i), keyId);
        }
    }

    /**
     * Edits the stack in place. It acts only on a trial key whose custom data has a key_id equal
     * to keyId; a stack with no custom data, or no key_id (read as -1), is left as it is.
     */
    public static void stripItemStackCosmetics(ItemStack stack, int keyId) {
        if (stack.isEmpty()) return;
        if (stack.getItem() != Items.TRIAL_KEY && stack.getItem() != Items.OMINOUS_TRIAL_KEY) return;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return;
        // copyTag returns a copy, so the removal of auto_name only persists because the tag is
        // written back at the end.
        CompoundTag tag = customData.copyTag();
        if (tag.getIntOr("key_id", -1) != keyId) return;

        // Any other custom name survives, while glint, rarity and lore are removed
        // unconditionally.
        if (isAutoNamed(stack)) {
            stack.remove(DataComponents.CUSTOM_NAME);
        }
        stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        stack.remove(DataComponents.RARITY);
        stack.remove(DataComponents.LORE);
        tag.remove("auto_name");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Runs in two passes: entities in the level (dropped items and any entity that is a
     * Container), then block entities of chunks the chunk map reports as ready to send. Block
     * entities in other chunks are not touched here.
     */
    public static void stripKeyInWorld(ServerLevel level, int keyId) {
        level.getAllEntities().forEach(entity -> {
            if (entity instanceof ItemEntity itemEntity) {
                stripItemStackCosmetics(itemEntity.getItem(), keyId);
            } else if (entity instanceof Container container) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    stripItemStackCosmetics(container.getItem(i), keyId);
                }
            }
        });
        level.getChunkSource().chunkMap.forEachReadyToSendChunk(chunk -> chunk.getBlockEntities().values().forEach(be -> {
            if (be instanceof Container container) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    stripItemStackCosmetics(container.getItem(i), keyId);
                }
            }
        }));
    }

    /**
     * Returns -1 when there is no custom data or no key_id. This is the same "none" value that
     * LockManager.getLockId uses.
     */
    public static int getKeyId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return -1;
        CompoundTag tag = customData.copyTag();
        return tag.getIntOr("key_id", -1);
    }

    /**
     * An ominous trial key counts as master, giving light purple and EPIC; any other item gets
     * yellow and UNCOMMON. The name is set only when the stack is auto-named, but rarity, glint
     * and the auto_name record are always written.
     */
    public static void applyAutoName(ItemStack stack, String formatKey, Component nameArg) {
        boolean isMaster = stack.getItem() == Items.OMINOUS_TRIAL_KEY;
        ChatFormatting color = isMaster ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.YELLOW;
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData != null ? customData.copyTag() : new CompoundTag();
        Component currentName = stack.get(DataComponents.CUSTOM_NAME);
        // Same test as isAutoNamed, inlined.
        boolean isAutoNamed = currentName == null ||
                (currentName.getContents() instanceof TranslatableContents tc && tc.getKey().startsWith("key.ultimate_key_lock.format"));
        if (isAutoNamed) {
            // Italic is switched off because custom item names otherwise render in italics.
            stack.set(DataComponents.CUSTOM_NAME, Component.translatable(formatKey, nameArg)
                    .withStyle(Style.EMPTY.withColor(color).withItalic(false)));
        }
        stack.set(DataComponents.RARITY, isMaster ? Rarity.EPIC : Rarity.UNCOMMON);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        tag.putString("auto_name", formatKey);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Rewrites the entity type's display text. For example, "Oak Boat with Chest" becomes "Oak
     * Chest Boat", and "Minecart with Chest" becomes "Minecart Chest". Any other text is returned
     * unchanged.
     */
    public static String normalizeEntityName(Entity entity) {
        String raw = entity.getType().getDescription().getString();
        if (raw.contains(" Boat with Chest") || raw.contains(" boat with chest")) {
            return raw.replace(" Boat with Chest", " Chest Boat")
                      .replace(" boat with chest", " chest boat");
        }
        if (raw.equalsIgnoreCase("Minecart with Chest")) {
            return raw.replace(" with Chest", " Chest")
                      .replace(" with chest", " chest");
        }
        return raw;
    }

    /**
     * Block types are tested in this order. isDouble only selects the large or double variant for
     * chests, doors and trapdoors, and an unmatched block falls back to the chest key. For
     * example, a double chest with isMaster gives
     * "key.ultimate_key_lock.format.large_chest.master".
     */
    public static String selectFormatKey(BlockState state, boolean isDouble, boolean isMaster) {
        String base;
        if (state.getBlock() instanceof ChestBlock) {
            base = isDouble ? "key.ultimate_key_lock.format.large_chest" : "key.ultimate_key_lock.format.chest";
        } else if (state.getBlock() instanceof DoorBlock) {
            base = isDouble ? "key.ultimate_key_lock.format.double_door" : "key.ultimate_key_lock.format.door";
        } else if (state.getBlock() instanceof TrapDoorBlock) {
            base = isDouble ? "key.ultimate_key_lock.format.double_trapdoor" : "key.ultimate_key_lock.format.trapdoor";
        } else if (state.getBlock() instanceof FenceGateBlock) {
            base = "key.ultimate_key_lock.format.fence_gate";
        } else if (state.getBlock() instanceof BarrelBlock) {
            base = "key.ultimate_key_lock.format.barrel";
        } else if (isCabinet(state)) {
            base = "key.ultimate_key_lock.format.cabinet";
        } else {
            base = "key.ultimate_key_lock.format.chest";
        }
        return isMaster ? base + ".master" : base;
    }

    /**
     * Any entity that is not a MinecartChest gets the chest boat key.
     */
    public static String selectEntityFormatKey(Entity entity, boolean isMaster) {
        String base = entity instanceof MinecartChest
                ? "key.ultimate_key_lock.format.chest_minecart"
                : "key.ultimate_key_lock.format.chest_boat";
        return isMaster ? base + ".master" : base;
    }

    /**
     * Matches by registry id: the namespace must equal the one tested below and the path must end
     * in "_cabinet".
     */
    private static boolean isCabinet(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "farmersdelight".equals(id.getNamespace()) && id.getPath().endsWith("_cabinet");
    }

    /**
     * Only rarity and glint are removed; name, lore and custom data stay on the stack.
     */
    public static void applyUnlockedCosmetics(ItemStack stack) {
        stack.remove(DataComponents.RARITY);
        stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
    }

    /**
     * Returns null for null input. Otherwise it returns a copy without auto_name, keeping key_id;
     * the caller must set it on the stack.
     */
    public static CustomData buildUnlockedData(CustomData lockedData) {
        if (lockedData == null) return null;
        CompoundTag tag = lockedData.copyTag();
        tag.remove("auto_name");
        return CustomData.of(tag);
    }

    public static boolean isAutoNamed(ItemStack stack) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name == null) return true;
        return name.getContents() instanceof TranslatableContents tc && tc.getKey().startsWith("key.ultimate_key_lock.format");
    }
}
