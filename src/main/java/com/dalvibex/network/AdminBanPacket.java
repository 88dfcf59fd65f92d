/*
 * Carries a UUID and a username from client to server as a ban request; both travel as strings in
 * a fixed order, and handle passes the packet to the server-side handler "handleAdminBan".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminBanPacket {

	private final String targetUuid;
	private final String targetUsername;

	public AdminBanPacket(String targetUuid, String targetUsername) {
		this.targetUuid = targetUuid;
		this.targetUsername = targetUsername;
	}

	public static void encode(AdminBanPacket msg, FriendlyByteBuf buf) {
		// Each null field goes out as an empty string, so the receiver never sees null.
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
		buf.m_130072_(msg.targetUsername != null ? msg.targetUsername : "", 32767);
	}

	public static AdminBanPacket decode(FriendlyByteBuf buf) {
		// Java evaluates arguments left to right, so the first read is the UUID and the second the
		// username, matching encode.
		return new AdminBanPacket(buf.m_130136_(32767), buf.m_130136_(32767));
	}

	public static void handle(AdminBanPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminBan", context.getSender(), msg, AdminBanPacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
	public String getTargetUsername() { return targetUsername; }
}
