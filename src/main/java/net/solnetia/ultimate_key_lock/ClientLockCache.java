/*
 * Keeps a static map from block position to two lock flags, with the same add, remove, query and
 * clear flow as the entity cache, but keyed by BlockPos.
 */
package net.solnetia.ultimate_key_lock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class ClientLockCache {

    private record CacheEntry(boolean isMaster, boolean isOwner) {}

    private static final Map<BlockPos, CacheEntry> LOCKED = new HashMap<>();

    public static void setLocked(BlockPos pos, boolean locked, boolean isMaster, boolean isOwner) {
        if (locked) {
            // immutable() is applied on every store and lookup, so a mutable position that the
            // caller changes later cannot alter a stored key; equal coordinates always reach the
            // same entry.
            LOCKED.put(pos.immutable(), new CacheEntry(isMaster, isOwner));
        } else {
            LOCKED.remove(pos.immutable());
        }
    }

    public static boolean isLocked(BlockPos pos) {
        return LOCKED.containsKey(pos.immutable());
    }

    public static boolean isMasterLock(BlockPos pos) {
        CacheEntry entry = LOCKED.get(pos.immutable());
        return entry != null && entry.isMaster();
    }

    public static boolean isOwner(BlockPos pos) {
        CacheEntry entry = LOCKED.get(pos.immutable());
        return entry != null && entry.isOwner();
    }

    public static void clear() {
        LOCKED.clear();
    }
}
