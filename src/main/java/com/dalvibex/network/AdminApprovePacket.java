/*
 * Carries one account UUID from client to server to approve that account; encode and decode move
 * the single string, and handle passes it to the server-side handler named "handleAdminApprove".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminApprovePacket {

	private final String targetUuid;

	/**
	 * @param targetUuid UUID of the account to approve
	 */
	public AdminApprovePacket(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public static void encode(AdminApprovePacket msg, FriendlyByteBuf buf) {
		// A null UUID is sent as an empty string, so the decoded packet holds "" rather than null.
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
	}

	public static AdminApprovePacket decode(FriendlyByteBuf buf) {
		return new AdminApprovePacket(buf.m_130136_(32767));
	}

	public static void handle(AdminApprovePacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The packet is marked handled on whichever side receives it, though only server reception
		// reaches the invoker.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminApprove", context.getSender(), msg, AdminApprovePacket.class, context);
		}
	}

	public String getTargetUuid() {
		return targetUuid;
	}
}
