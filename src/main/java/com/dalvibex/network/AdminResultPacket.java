/*
 * Carries the outcome of an admin action, a success flag and a message, from server to client.
 * decode reads the flag and then the message in the order encode writes them. handle queues the
 * packet onto the client's main thread, where ClientPacketHandler.onAdminResult is looked up by
 * name and called with it.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: the outcome of an admin action, with the message to show.
 */
public class AdminResultPacket {
	private final boolean success;
	private final String message;

	public AdminResultPacket(boolean success, String message) {
		this.success = success;
		// The client builds a TextComponent from the message, so it is never null.
		this.message = message != null ? message : "";
	}

	public static void encode(AdminResultPacket msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.success);
		// The same 32767 limit is passed here and to the read in decode.
		buf.m_130072_(msg.message, 32767);
	}

	public static AdminResultPacket decode(FriendlyByteBuf buf) {
		return new AdminResultPacket(buf.readBoolean(), buf.m_130136_(32767));
	}

	public static void handle(AdminResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// Only a client-side reception queues any work; a copy received on the server is marked
		// handled and ignored.
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					Class.forName("com.dalvibex.client.ClientPacketHandler")
						.getMethod("onAdminResult", AdminResultPacket.class)
						.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}

	public boolean isSuccess() { return success; }
	public String getMessage() { return message; }
}
