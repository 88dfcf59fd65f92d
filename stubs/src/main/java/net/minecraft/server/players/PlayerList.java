// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final UserBanList bans = new UserBanList();

    /** getBans */
    public UserBanList m_11295_() {
        return bans;
    }

    /** getPlayer(UUID), null when not online */
    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(p -> p.m_142081_().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
