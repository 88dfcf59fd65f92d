/*
 * Empty client-to-server request. On the server, it hands the sending player to
 * DalviBexEvents.handleRequestDeleteAccount through ServerPacketInvoker.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: request to delete the authenticated user's account.
 */
public class RequestDeleteAccountPacket {

	public static void encode(RequestDeleteAccountPacket msg, FriendlyByteBuf buf) {}

	public static RequestDeleteAccountPacket decode(FriendlyByteBuf buf) {
		return new RequestDeleteAccountPacket();
	}

	public static void handle(RequestDeleteAccountPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// Marking the packet handled before dispatch has no effect on the outcome because the
		// invoker only queues work. Errors in the event method are logged by the invoker, not
		// thrown here.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleRequestDeleteAccount", context.getSender(), msg, RequestDeleteAccountPacket.class, context);
		}
	}
}
