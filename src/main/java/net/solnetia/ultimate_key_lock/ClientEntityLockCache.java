/*
 * Keeps a static map from entity UUID to two lock flags; setLocked adds, replaces or drops an
 * entry, the queries read it, and clear empties it. An entity counts as locked exactly when it has
 * an entry, so the flag queries return false for unlocked entities.
 */
package net.solnetia.ultimate_key_lock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientEntityLockCache {

    private record CacheEntry(boolean isMaster, boolean isOwner) {}

    private static final Map<UUID, CacheEntry> LOCKED = new HashMap<>();

    public static void setLocked(UUID entityId, boolean locked, boolean isMaster, boolean isOwner) {
        if (locked) {
            // Calling again for the same UUID overwrites the earlier flags.
            LOCKED.put(entityId, new CacheEntry(isMaster, isOwner));
        } else {
            LOCKED.remove(entityId);
        }
    }

    public static boolean isLocked(UUID entityId) {
        return LOCKED.containsKey(entityId);
    }

    public static boolean isMasterLock(UUID entityId) {
        CacheEntry entry = LOCKED.get(entityId);
        return entry != null && entry.isMaster();
    }

    public static boolean isOwner(UUID entityId) {
        CacheEntry entry = LOCKED.get(entityId);
        return entry != null && entry.isOwner();
    }

    public static void clear() {
        LOCKED.clear();
    }
}
