// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item TRIAL_KEY = register("trial_key", new Item());
    public static final Item OMINOUS_TRIAL_KEY = register("ominous_trial_key", new Item());
    public static final Item HONEYCOMB = register("honeycomb", new HoneycombItem());
    public static final Item IRON_AXE = register("iron_axe", new AxeItem());
    public static final Item STICK = register("stick", new Item());
    public static final Item ITEM_FRAME = register("item_frame", new HangingEntityItem(EntityType.ITEM_FRAME));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));

    /**
     * Items are registered with no properties, so none carries the default components, such as max
     * stack size, that Minecraft gives every item.
     */
    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
