// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.client;

/** The game client; here it only carries the options. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();

    public static Minecraft getInstance() { return INSTANCE; }
}
