// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.network.chat;

/** What a component says: resolved to plain text when the component is read. */
public interface ComponentContents {
    String resolve();
}
