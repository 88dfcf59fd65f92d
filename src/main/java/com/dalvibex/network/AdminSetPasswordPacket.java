/*
 * Carries a target UUID and a new password from client to server. The constructor caps the
 * password on both sides, because decode goes through it, and handle forwards the packet to
 * "handleAdminSetPassword".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminSetPasswordPacket {

	private final String targetUuid;
	private final String newPassword;
	/**
	 * One value is shared by the constructor cap and the encode and decode limits, so all three
	 * agree.
	 */
	private static final int MAX_PASSWORD_LEN = 128;

	public AdminSetPasswordPacket(String targetUuid, String newPassword) {
		this.targetUuid = targetUuid;
		// Unlike the alternative name, the password is not trimmed: null becomes "", values up to
		// 128 characters pass unchanged, and a 130-character value keeps its first 128.
		this.newPassword = newPassword != null && newPassword.length() <= MAX_PASSWORD_LEN ? newPassword : (newPassword != null ? newPassword.substring(0, MAX_PASSWORD_LEN) : "");
	}

	public static void encode(AdminSetPasswordPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.targetUuid != null ? msg.targetUuid : "", 32767);
		buf.m_130072_(msg.newPassword != null ? msg.newPassword : "", MAX_PASSWORD_LEN);
	}

	public static AdminSetPasswordPacket decode(FriendlyByteBuf buf) {
		// The UUID is read first, matching the write order in encode.
		String targetUuid = buf.m_130136_(32767);
		String newPassword = buf.m_130136_(MAX_PASSWORD_LEN);
		return new AdminSetPasswordPacket(targetUuid, newPassword);
	}

	public static void handle(AdminSetPasswordPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminSetPassword", context.getSender(), msg, AdminSetPasswordPacket.class, context);
		}
	}

	public String getTargetUuid() { return targetUuid; }
	public String getNewPassword() { return newPassword; }
}
