/*
 * Carries one UUID string from client to server. encode writes it with a 32767 cap and turns null
 * into an empty string, and decode reads it back with the same cap. On the server, handle passes
 * the sender and packet to ServerPacketInvoker, which queues DalviBexEvents.handleAdminUnban.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Unbans a player by UUID. Sent to server (admin unbans).
 */
public class AdminUnbanPacket {
	/**
	 * Kept as a raw string; nothing in this class parses or checks it as a UUID.
	 */
	private final String targetUuid;

	public AdminUnbanPacket(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public static void encode(AdminUnbanPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
	}

	public static AdminUnbanPacket decode(FriendlyByteBuf buf) {
		return new AdminUnbanPacket(buf.m_130136_(32767));
	}

	public static void handle(AdminUnbanPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminUnban", context.getSender(), msg, AdminUnbanPacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
}
