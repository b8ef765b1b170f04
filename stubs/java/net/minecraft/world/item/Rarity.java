// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item;

public enum Rarity {
    UNCOMMON, EPIC
}
