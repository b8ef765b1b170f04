// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void forEachReadyToSendChunk(Consumer<LevelChunk> action) {
        List.copyOf(level.getChunks()).forEach(action);
    }
}
