/*
 * Empty client-to-server request. When it is received on the server, handle passes the sender and
 * packet to ServerPacketInvoker, which queues a reflective call to
 * DalviBexEvents.handleRequestAdminConfig(ServerPlayer, RequestAdminConfigPacket).
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: request admin config values for admin GUI.
 */
public class RequestAdminConfigPacket {
	public static void encode(RequestAdminConfigPacket msg, FriendlyByteBuf buf) {}

	public static RequestAdminConfigPacket decode(FriendlyByteBuf buf) {
		return new RequestAdminConfigPacket();
	}

	public static void handle(RequestAdminConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleRequestAdminConfig", ctx.get().getSender(), msg, RequestAdminConfigPacket.class, ctx.get());
		}
		// Marked handled on either side, so a copy arriving on the client is dropped without any
		// work.
		ctx.get().setPacketHandled(true);
	}
}
