package net.solnetia.ultimate_key_lock;

/**
 * Thread-local flag marking that the current open action was performed by the lock owner.
 */
public final class OwnerOpenFlag {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    public static void set()       { ACTIVE.set(true); }
    public static void clear()     { ACTIVE.set(false); }
    public static boolean isSet()  { return ACTIVE.get(); }
}
