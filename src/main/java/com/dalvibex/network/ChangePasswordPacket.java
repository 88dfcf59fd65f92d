/*
 * Carries the current and new password from client to server. On the server, handle hands the
 * packet to ServerPacketInvoker, which queues DalviBexEvents.handleChangePassword with the sending
 * player; on the client it is only marked handled.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: change password for authenticated account.
 */
public class ChangePasswordPacket {
	/**
	 * Shared by both writes and both reads, so the two ends always agree on the cap; changing it
	 * here changes encode and decode together.
	 */
	private static final int MAX_LEN = 256;

	private final String currentPassword;
	private final String newPassword;

	public ChangePasswordPacket(String currentPassword, String newPassword) {
		// Nulls become empty strings, so encode never writes null, and decoded packets hold empty
		// strings rather than null too.
		this.currentPassword = currentPassword != null ? currentPassword : "";
		this.newPassword = newPassword != null ? newPassword : "";
	}

	public static void encode(ChangePasswordPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.currentPassword, MAX_LEN);
		buf.m_130072_(msg.newPassword, MAX_LEN);
	}

	public static ChangePasswordPacket decode(FriendlyByteBuf buf) {
		return new ChangePasswordPacket(buf.m_130136_(MAX_LEN), buf.m_130136_(MAX_LEN));
	}

	public static void handle(ChangePasswordPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleChangePassword", context.getSender(), msg, ChangePasswordPacket.class, context);
		}
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}
}
