// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    /** disconnect(reason) */
    public void m_9942_(Component reason) {
        // Minecraft first sends the reason to the client in a disconnect packet; this stub passes
        // it straight to the connection.
        connection.m_129507_(reason);
    }

    /** getConnection */
    public Connection m_6198_() {
        return connection;
    }
}
