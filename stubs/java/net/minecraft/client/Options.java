// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
}
