/*
 * Sends one account UUID from client to server to request deletion of that account; handle
 * forwards it to the server-side handler "handleAdminDeletePlayer".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminDeletePlayerPacket {

	private final String targetUuid;

	/**
	 * @param targetUuid UUID of the account to delete
	 */
	public AdminDeletePlayerPacket(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public static void encode(AdminDeletePlayerPacket msg, FriendlyByteBuf buf) {
		// Null becomes an empty string on the wire, so decode always yields a non-null UUID.
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
	}

	public static AdminDeletePlayerPacket decode(FriendlyByteBuf buf) {
		return new AdminDeletePlayerPacket(buf.m_130136_(32767));
	}

	public static void handle(AdminDeletePlayerPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The packet is marked handled on either side, but only server reception reaches the
		// invoker, so a client receiving it does nothing with it.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminDeletePlayer", context.getSender(), msg, AdminDeletePlayerPacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
}
