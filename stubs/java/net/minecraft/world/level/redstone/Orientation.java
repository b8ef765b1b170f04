// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level.redstone;

/** The direction of a redstone update; the stand-in's updates carry none (null). */
public final class Orientation {
    private Orientation() {}
}
