// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_SCOREBOARD
}
