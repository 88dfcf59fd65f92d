package com.dalvibex.network;

import com.dalvibex.DalviBex;

import java.lang.reflect.Method;

import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Invokes server-side packet handlers in DalviBexEvents via reflection, so that class
 * is only looked up when a packet is handled on the server.
 */
public final class ServerPacketInvoker {
	private static final String EVENTS_CLASS = "com.dalvibex.DalviBexEvents";
	private static final String SERVER_PLAYER_CLASS = "net.minecraft.server.level.ServerPlayer";

	private ServerPacketInvoker() {}

	/**
	 * The handler is looked up as a public static method on the events class taking a server
	 * player and the exact packet class.
	 */
	public static void invoke(String methodName, Object sender, Object packet, Class<?> packetClass, NetworkEvent.Context ctx) {
		// Guard kept here too, so callers that skip their own side check still never run server
		// handlers on a client.
		if (ctx.getDirection().getReceptionSide() != LogicalSide.SERVER) return;
		ctx.enqueueWork(() -> {
			try {
				// Classes are resolved by name inside the queued task, so nothing server-only
				// loads until a packet is handled.
				Class<?> serverPlayerClass = Class.forName(SERVER_PLAYER_CLASS);
				Class<?> eventsClass = Class.forName(EVENTS_CLASS);
				Method m = eventsClass.getMethod(methodName, serverPlayerClass, packetClass);
				m.invoke(null, sender, packet);
			} catch (Exception e) {
				// Failures are logged, not rethrown, so a bad packet cannot crash the server
				// thread.
				DalviBex.LOGGER.error("Server packet handling failed: " + methodName, e);
			}
		});
	}
}
