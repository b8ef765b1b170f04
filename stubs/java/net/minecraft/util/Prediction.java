// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
