// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
