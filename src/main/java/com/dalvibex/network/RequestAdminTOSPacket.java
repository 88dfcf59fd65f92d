/*
 * Empty client-to-server request. On the server it is routed through ServerPacketInvoker to
 * DalviBexEvents.handleRequestAdminTOS along with the sending player.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: admin requests TOS config to edit in admin GUI.
 */
public class RequestAdminTOSPacket {
	public static void encode(RequestAdminTOSPacket msg, FriendlyByteBuf buf) {}

	public static RequestAdminTOSPacket decode(FriendlyByteBuf buf) {
		return new RequestAdminTOSPacket();
	}

	public static void handle(RequestAdminTOSPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.SERVER) {
			// ServerPacketInvoker checks the side again and only queues the work. The event method
			// therefore runs later on the server thread, after this handler has returned.
			ServerPacketInvoker.invoke("handleRequestAdminTOS", ctx.get().getSender(), msg, RequestAdminTOSPacket.class, ctx.get());
		}
		ctx.get().setPacketHandled(true);
	}
}
