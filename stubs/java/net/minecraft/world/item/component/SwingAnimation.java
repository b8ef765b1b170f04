// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.item.component;

public enum SwingAnimation {
    DEFAULT
}
