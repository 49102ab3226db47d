/*
 * Keeps an in-memory lock per player, keyed by UUID, so only one guarded operation per player runs
 * at a time.
 */
package com.fenvonix.aiolifesteal.core;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionManager {

    private final ConcurrentHashMap<UUID, Long> locks = new ConcurrentHashMap<>();

    public boolean lock(UUID playerId) {
        // putIfAbsent makes take-or-fail atomic: only the first caller gets true.
        return locks.putIfAbsent(playerId, System.currentTimeMillis()) == null;
    }

    public void unlock(UUID playerId) {
        locks.remove(playerId);
    }

    public boolean isLocked(UUID playerId) {
        return locks.containsKey(playerId);
    }

    // Runs the operation only if the player's lock could be taken; otherwise returns the fallback
    public <T> T withLock(UUID playerId, LockedOperation<T> operation, T fallback) {
        // Not reentrant: a nested withLock for the same player gets the fallback; the lock is
        // released in finally even if the operation throws.
        if (!lock(playerId)) return fallback;
        try {
            return operation.execute();
        } finally {
            unlock(playerId);
        }
    }

    @FunctionalInterface
    public interface LockedOperation<T> {
        T execute();
    }
}
