// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public record EntityType<T extends Entity>(String name) {
    public static final EntityType<Entity> ITEM_FRAME = new EntityType<>("item_frame");
    public static final EntityType<Entity> ITEM = new EntityType<>("item");
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie");
    /**
     * Minecraft has no MOB type; this is villager.
     */
    public static final EntityType<Entity> MOB = new EntityType<>("villager");
    public static final EntityType<Entity> CHEST_MINECART = new EntityType<>("chest_minecart");
    public static final EntityType<Entity> OAK_CHEST_BOAT = new EntityType<>("oak_chest_boat");

    public Component getDescription() {
        return Component.translatable("entity.minecraft." + name);
    }
}
