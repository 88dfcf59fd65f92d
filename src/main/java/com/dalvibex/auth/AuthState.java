/*
 * Tracks, in one static set, the UUIDs of players still waiting to authenticate. setPending adds
 * an entry, setAuthenticated removes it, and both isPending overloads return false for null.
 */
package com.dalvibex.auth;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side auth state: tracks which players are still pending authentication.
 */
public class AuthState {

    /**
     * A concurrent key set, so adds, removes and lookups from different threads need no extra
     * locking.
     */
    private static final Set<UUID> PENDING_AUTH = ConcurrentHashMap.newKeySet();

    public static void setPending(UUID uuid) {
        PENDING_AUTH.add(uuid);
    }

    public static void setAuthenticated(UUID uuid) {
        PENDING_AUTH.remove(uuid);
    }

    public static boolean isPending(ServerPlayer player) {
        return player != null && PENDING_AUTH.contains(player.m_142081_());
    }

    public static boolean isPending(UUID uuid) {
        return uuid != null && PENDING_AUTH.contains(uuid);
    }
}
