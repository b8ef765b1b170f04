// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * A world of block states, block entities (kept by 16x16 chunk) and entities. A client's level
 * only mirrors what its server sends. Sounds played are kept in order.
 */
public class Level implements BlockGetter {
    private final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<SoundEvent> sounds = new ArrayList<>();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Flags: 1 tells the neighbours (neighborChanged), 16 skips the neighbours' shape updates.
     * Returns false when the block is already in that state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int updateLimit) {
        // Of the flags, only 1 and 16 change anything here, and sendBlockUpdated is never called;
        // in Minecraft, flag 2 also sends the change to clients.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        setServerVerifiedBlockState(pos, state);
        if (old.getBlock() != state.getBlock()) {
            Map<BlockPos, BlockEntity> blockEntities = chunks.computeIfAbsent(chunkKey(pos), k -> new LevelChunk()).getBlockEntities();
            blockEntities.remove(pos);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        blockChanged(pos, state);
        if ((flags & 16) == 0 && updateLimit > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(this, neighborPos, direction.getOpposite(), pos, state);
                if (!updated.equals(neighbor)) setBlock(neighborPos, updated, flags & ~1, updateLimit - 1);
            }
        }
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    /** Puts the state in place with nothing else happening, as a client does with what its server sends. */
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
    }

    protected void blockChanged(BlockPos pos, BlockState state) {
    }

    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) { blocks.forEach(action); }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, block, null, false);
        }
    }

    /** A redstone block next to the position powers it. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only a redstone block counts as power here, unlike Minecraft, where a lever, a wire or
        // any other powered neighbour gives a signal.
        for (Direction direction : Direction.values()) {
            if (getBlockState(pos.relative(direction)).is(Blocks.REDSTONE_BLOCK)) return true;
        }
        return false;
    }

    /**
     * Does nothing here; in Minecraft, it passes the change on to clients and renderers.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Empty here, whereas Minecraft updates the comparators nearby.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /**
     * Only records the sound, ignoring position, volume, pitch and the excluded player; Minecraft
     * plays it to nearby players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public List<SoundEvent> getPlayedSounds() { return sounds; }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Tests each entity's position point, where Minecraft tests whether its bounding box meets the
     * box.
     */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return entities.stream()
                .filter(e -> e != except && box.contains(e.getX(), e.getY(), e.getZ()) && predicate.test(e))
                .toList();
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    public Collection<LevelChunk> getChunks() { return chunks.values(); }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) ^ ((pos.getZ() >> 4) & 0xffffffffL);
    }
}
