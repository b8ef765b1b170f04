// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A client's connection: its level and its own player. */
public class ClientPacketListener {
    public final Level level;
    public final Player player;

    public ClientPacketListener(Level level, Player player) {
        this.level = level;
        this.player = player;
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, Minecraft.getInstance());
    }
}
