// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    /** getConnection */
    public Connection m_6198_() {
        return connection;
    }

    /** getPlayerInfo: the server's tab-list entry for that player, null when not online. */
    public PlayerInfo m_104949_(UUID id) {
        // This reads the server's player list, not a client-side copy.
        ServerPlayer player = (ServerPlayer) connection.peer().endpoint();
        ServerPlayer other = player.m_20194_().m_6846_().m_11259_(id);
        return other == null ? null : new PlayerInfo(other.getTabListDisplayName());
    }
}
