// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.resources;

/** The key of a registry: its id (which names its tag folder) and the registry itself. */
public record ResourceKey<T>(Identifier location, T value) {
}
