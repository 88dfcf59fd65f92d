// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;

/** Entries keyed by a string made from the user (for profiles: the UUID). */
public abstract class StoredUserList<K, V extends StoredUserList.Entry<K>> {
    public abstract static class Entry<K> {
        private final K user;

        protected Entry(K user) {
            this.user = user;
        }

        public K getUser() {
            return user;
        }
    }

    private final Map<String, V> map = new LinkedHashMap<>();

    protected abstract String getKeyForUser(K user);

    /** add */
    public void m_11381_(V entry) {
        map.put(getKeyForUser(entry.getUser()), entry);
    }

    /** remove */
    public void m_11393_(K user) {
        map.remove(getKeyForUser(user));
    }

    protected boolean contains(K user) {
        return map.containsKey(getKeyForUser(user));
    }
}
