// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The joined players; each joins with a client of its own: a client level that mirrors the server's, and a client player. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    /** A player of that name (an offline player's UUID) joins; the join event fires once its client is ready. */
    public ServerPlayer placeNewPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), uuid);
        server.overworld().addFreshEntity(player);
        Level clientLevel = new Level(true);
        server.overworld().forEachBlock(clientLevel::setServerVerifiedBlockState);
        player.connection = new ServerGamePacketListenerImpl(player, new ClientPacketListener(clientLevel, new Player(clientLevel, uuid)));
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, server);
        return player;
    }

    /** The player leaves, and its client disconnects. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        server.overworld().removeEntity(player);
        player.connection.client.disconnect();
    }
}
