// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final String motd;

    public MinecraftServer(String motd) {
        this.motd = motd;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getMotd */
    public String m_129916_() {
        return motd;
    }

    public ServerLevel overworld() {
        return level;
    }

    public int getOpLevel(GameProfile profile) {
        return opLevels.getOrDefault(profile.getId(), 0);
    }

    public void setOpLevel(UUID id, int level) {
        if (level <= 0) {
            opLevels.remove(id);
        } else {
            opLevels.put(id, level);
        }
    }
}
