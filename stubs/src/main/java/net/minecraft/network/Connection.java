// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.network;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import standin.Host;

/** One end of a player's connection: the server's end (endpoint: the ServerPlayer) or the client's (the Minecraft). */
public class Connection {
    private final SocketAddress remoteAddress;
    private Object endpoint;
    private Connection peer;
    private boolean connected = true;

    public Connection(SocketAddress remoteAddress, Object endpoint) {
        this.remoteAddress = remoteAddress;
        this.endpoint = endpoint;
    }

    public static void pair(Connection a, Connection b) {
        a.peer = b;
        b.peer = a;
    }

    /** getRemoteAddress */
    public SocketAddress m_129523_() {
        return remoteAddress;
    }

    /** disconnect: closes both ends and tells the host why. */
    public void m_129507_(Component reason) {
        if (connected) {
            Host.disconnect(this, reason);
        }
    }

    public void close() {
        connected = false;
        if (peer != null) {
            peer.connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void bind(Object endpoint) {
        this.endpoint = endpoint;
    }

    public Connection peer() {
        return peer;
    }

    public Object endpoint() {
        return endpoint;
    }
}
