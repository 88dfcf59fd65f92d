package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet carrying the admin configuration text, capped at 16384 characters in
 * both encode and decode.
 */
public class AdminConfigDataPacket {

	private final String content;
	private static final int MAX_LEN = 16384;

	/**
	 * @param content the admin configuration text
	 */
	public AdminConfigDataPacket(String content) {
		this.content = content != null ? content : "";
	}

	/**
	 * Writes the packet to the buffer.
	 *
	 * @param msg the packet to write
	 * @param buf the buffer written to
	 */
	public static void encode(AdminConfigDataPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.content, MAX_LEN);
	}

	/**
	 * Reads the packet from the buffer.
	 *
	 * @param buf the buffer read from
	 * @return the rebuilt packet
	 */
	public static AdminConfigDataPacket decode(FriendlyByteBuf buf) {
		return new AdminConfigDataPacket(buf.m_130136_(MAX_LEN));
	}

	/**
	 * Handles the packet on the client side, delegating by reflection to
	 * {@code ClientPacketHandler.onAdminConfigData(...)}.
	 *
	 * @param msg the received packet
	 * @param ctx the context given by the network channel
	 */
	public static void handle(AdminConfigDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The handler is looked up by reflection so this class never links to client-only code on
		// a dedicated server.
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			// Runs on the main thread; a missing class or method, or an exception inside it, is
			// rethrown wrapped in a RuntimeException.
			ctx.get().enqueueWork(() -> {
				try {
					Class<?> cls = Class.forName("com.dalvibex.client.ClientPacketHandler");
					java.lang.reflect.Method m = cls.getMethod("onAdminConfigData", AdminConfigDataPacket.class);
					m.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		// Marked handled on either side, even when the work is only queued.
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Returns the admin configuration text.
	 *
	 * @return the string received from the server
	 */
	public String getContent() { return content; }
}
