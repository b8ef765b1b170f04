/*
 * Persists all lock state as server saved data: block locks keyed by position, entity locks keyed
 * by entity UUID, and a counter for issuing key ids. Each lock is a LockEntry holding a key id, an
 * optional owner and a master flag. get always resolves to the overworld's data storage, so every
 * dimension shares one instance and stored positions carry no dimension. Each method that adds,
 * removes or issues an id calls setDirty so the change is saved. Lookups by key id scan every
 * entry.
 */
package net.solnetia.ultimate_key_lock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class LockManager extends SavedData {

    /**
     * Serialises a position as an "x,y,z" string, because map keys in an unboundedMap must encode
     * as strings; for example (10,-5,3) becomes "10,-5,3". Decoding splits on commas and parses
     * with Integer.parseInt, so malformed text throws an exception rather than returning a codec
     * error.
     */
    private static final Codec<BlockPos> STRING_BLOCK_POS_CODEC = Codec.STRING.xmap(
            s -> {
                String[] parts = s.split(",");
                return new BlockPos(
                    Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])
                );
            },
            pos -> pos.getX() + "," + pos.getY() + "," + pos.getZ()
    );

    /**
     * A missing nextKeyId decodes as 1 and missing maps decode as empty. Decoded entries are
     * copied into the new manager's own HashMaps so later puts and removes act on those maps.
     */
    private static final Codec<LockManager> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("nextKeyId").orElse(1).forGetter(m -> m.nextKeyId),
            Codec.unboundedMap(STRING_BLOCK_POS_CODEC, LockEntry.CODEC).fieldOf("locks").orElse(Map.of()).forGetter(m -> m.blockLocks),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, LockEntry.CODEC).fieldOf("entityLocks").orElse(Map.of()).forGetter(m -> m.entityLocks)
    ).apply(i, (nextKeyId, blockLocks, entityLocks) -> {
        LockManager manager = new LockManager();
        manager.nextKeyId = nextKeyId;
        manager.blockLocks.putAll(blockLocks);
        manager.entityLocks.putAll(entityLocks);
        return manager;
    }));

    /**
     * Saved under the id ultimate_key_lock:locks; when no saved data exists, LockManager::new
     * supplies an empty manager.
     */
    public static final SavedDataType<LockManager> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ultimate_key_lock", "locks"),
            LockManager::new,
            CODEC,
            DataFixTypes.SAVED_DATA_SCOREBOARD
    );

    // === Data ===
    private final Map<BlockPos, LockEntry> blockLocks = new HashMap<>();
    private final Map<UUID, LockEntry> entityLocks = new HashMap<>();
    /**
     * Ids start at 1, so the -1 used as "none" by the getters does not match an issued id.
     */
    private int nextKeyId = 1;

    /**
     * Uses the overworld's storage whatever level is passed in.
     */
    public static LockManager get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    // === Global key ID counter ===
    public int assignNextKeyId() {
        // Post-increment hands out the current value and advances the counter. Marking dirty saves
        // the advanced counter, so ids are not handed out again after a reload.
        int id = nextKeyId++;
        setDirty();
        return id;
    }

    // === Unified enumeration ===
    public Map<BlockPos, LockEntry> getAllBlockLocks() {
        // A read-only view that reflects later changes to the map.
        return Collections.unmodifiableMap(blockLocks);
    }

    // === Block lock API ===
    public boolean isLocked(BlockPos pos) {
        return blockLocks.containsKey(pos.immutable());
    }

    /**
     * Returns -1 when the position is not locked.
     */
    public int getLockId(BlockPos pos) {
        LockEntry entry = blockLocks.get(pos.immutable());
        return entry != null ? entry.keyId() : -1;
    }

    public UUID getOwner(BlockPos pos) {
        LockEntry entry = blockLocks.get(pos.immutable());
        return entry != null ? entry.owner() : null;
    }

    public boolean isMasterLock(BlockPos pos) {
        LockEntry entry = blockLocks.get(pos.immutable());
        return entry != null && entry.isMaster();
    }

    public void lock(BlockPos pos, int keyId, UUID owner, boolean isMaster) {
        // Stores an immutable copy, so a caller reusing a mutable position cannot change the key
        // afterwards. Locking an already locked position replaces its entry.
        blockLocks.put(pos.immutable(), new LockEntry(keyId, owner, isMaster));
        setDirty();
    }

    public void unlock(BlockPos pos) {
        blockLocks.remove(pos.immutable());
        // Marks dirty even when nothing was locked at the position.
        setDirty();
    }

    /**
     * Scans every block lock and returns null when none matches. If several positions share a key
     * id, HashMap iteration order decides which one is returned.
     */
    public BlockPos getBoundPos(int keyId) {
        return blockLocks.entrySet().stream()
                .filter(e -> e.getValue().keyId() == keyId)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    // === Entity lock API ===
    public Map<UUID, LockEntry> getAllEntityLocks() {
        return Collections.unmodifiableMap(entityLocks);
    }

    public boolean isEntityLocked(UUID entityId) {
        return entityLocks.containsKey(entityId);
    }

    public int getEntityLockId(UUID entityId) {
        LockEntry entry = entityLocks.get(entityId);
        return entry != null ? entry.keyId() : -1;
    }

    public UUID getEntityOwner(UUID entityId) {
        LockEntry entry = entityLocks.get(entityId);
        return entry != null ? entry.owner() : null;
    }

    public boolean isEntityMasterLock(UUID entityId) {
        LockEntry entry = entityLocks.get(entityId);
        return entry != null && entry.isMaster();
    }

    public void lockEntity(UUID entityId, int keyId, UUID owner, boolean isMaster) {
        entityLocks.put(entityId, new LockEntry(keyId, owner, isMaster));
        setDirty();
    }

    public void unlockEntity(UUID entityId) {
        // Marks dirty even when the entity had no lock.
        entityLocks.remove(entityId);
        setDirty();
    }

    /**
     * Scans every entity lock in the same way as getBoundPos, with the same null result and
     * ordering rule.
     */
    public UUID getBoundEntity(int keyId) {
        return entityLocks.entrySet().stream()
                .filter(e -> e.getValue().keyId() == keyId)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /** Returns true if a key with this ID is bound to either a block or an entity. */
    public boolean isBound(int keyId) {
        // Checks block locks first and only scans entity locks when no block matches.
        return getBoundPos(keyId) != null || getBoundEntity(keyId) != null;
    }

    // === Inner record ===
    public record LockEntry(int keyId, UUID owner, boolean isMaster) {
        /**
         * A null owner is left out when encoding and reads back as null. keyId and isMaster are
         * required, so an entry missing either one fails to decode.
         */
        public static final Codec<LockEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("keyId").forGetter(LockEntry::keyId),
                UUIDUtil.STRING_CODEC.optionalFieldOf("owner").forGetter(e -> Optional.ofNullable(e.owner())),
                Codec.BOOL.fieldOf("isMaster").forGetter(LockEntry::isMaster)
        ).apply(i, (keyId, owner, isMaster) -> new LockEntry(keyId, owner.orElse(null), isMaster)));
    }
}
