/*
 * Carries a target UUID and a new alternative name from client to server. The constructor
 * normalizes the name on both ends, because decode rebuilds the packet through it, and handle
 * forwards the result to "handleAdminSetAltName".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminSetAltNamePacket {

	private final String targetUuid;
	private final String newAltName;

	/**
	 * @param targetUuid UUID of the target account
	 * @param newAltName new alternative name (surrounding spaces removed, at most 128 characters)
	 */
	public AdminSetAltNamePacket(String targetUuid, String newAltName) {
		this.targetUuid = targetUuid;
		String s = newAltName != null ? newAltName.trim() : "";
		// The name is trimmed before the cap: "  Bob  " becomes "Bob", and a 200-character name
		// keeps its first 128 characters.
		this.newAltName = s.length() <= 128 ? s : s.substring(0, 128);
	}

	public static void encode(AdminSetAltNamePacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
		// 128 matches the constructor cap, so any name the constructor produces fits this limit.
		buf.m_130072_(msg.newAltName != null ? msg.newAltName : "", 128);
	}

	public static AdminSetAltNamePacket decode(FriendlyByteBuf buf) {
		// The decoded name goes through trim and cap again on the receiving side.
		return new AdminSetAltNamePacket(buf.m_130136_(32767), buf.m_130136_(128));
	}

	public static void handle(AdminSetAltNamePacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminSetAltName", context.getSender(), msg, AdminSetAltNamePacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
	public String getNewAltName() { return newAltName; }
}
