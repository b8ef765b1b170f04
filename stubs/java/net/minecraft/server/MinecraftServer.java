// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** A server of one level, the overworld, whose world lives in a folder. */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Path worldFolder) {
        overworld = new ServerLevel(this, worldFolder.resolve("data"));
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }

    public void saveAllChunks() {
        overworld.getDataStorage().saveAndJoin();
    }

    /** Disconnects every player and saves the world. */
    public void stopServer() {
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        saveAllChunks();
    }
}
