/*
 * Carries a target UUID and a boolean display-name setting from client to server; the two values
 * are written and read in a fixed order, and handle forwards the packet to
 * "handleAdminSetUseDiscord".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminSetUseDiscordPacket {

	private final String targetUuid;
	private final boolean useDiscordDisplayName;

	public AdminSetUseDiscordPacket(String targetUuid, boolean useDiscordDisplayName) {
		this.targetUuid = targetUuid;
		this.useDiscordDisplayName = useDiscordDisplayName;
	}

	public static void encode(AdminSetUseDiscordPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
		// The boolean follows the string, and decode must read them in that order.
		buf.writeBoolean(msg.useDiscordDisplayName);
	}

	public static AdminSetUseDiscordPacket decode(FriendlyByteBuf buf) {
		// The string read is evaluated first as the first argument, matching encode.
		return new AdminSetUseDiscordPacket(buf.m_130136_(32767), buf.readBoolean());
	}

	public static void handle(AdminSetUseDiscordPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The packet is marked handled on either side; only server reception reaches the invoker.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminSetUseDiscord", context.getSender(), msg, AdminSetUseDiscordPacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
	public boolean isUseDiscordDisplayName() { return useDiscordDisplayName; }
}
