// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft;

public enum ChatFormatting {
    GRAY, YELLOW, LIGHT_PURPLE
}
