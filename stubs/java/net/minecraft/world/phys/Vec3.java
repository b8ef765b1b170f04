// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
