/*
 * Asks the server to change the account email and carries the current password that confirms the
 * request. Both strings are non-null and capped at MAX_LEN. decode reads them in encode's order,
 * and on the server handle passes the packet to ServerPacketInvoker as handleUpdateEmail with the
 * sender.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: change the account email, confirmed with the current password.
 */
public class UpdateEmailPacket {
	private static final int MAX_LEN = 256;

	private final String currentPassword;
	private final String newEmail;

	/**
	 * Null inputs become empty strings, so the string writes in encode never receive null.
	 */
	public UpdateEmailPacket(String currentPassword, String newEmail) {
		this.currentPassword = currentPassword != null ? currentPassword : "";
		this.newEmail = newEmail != null ? newEmail : "";
	}

	public static void encode(UpdateEmailPacket msg, FriendlyByteBuf buf) {
		// Current password first, then the new email, each capped at MAX_LEN.
		buf.m_130072_(msg.currentPassword, MAX_LEN);
		buf.m_130072_(msg.newEmail, MAX_LEN);
	}

	public static UpdateEmailPacket decode(FriendlyByteBuf buf) {
		// The first string read is the current password, matching the write order in encode.
		return new UpdateEmailPacket(buf.m_130136_(MAX_LEN), buf.m_130136_(MAX_LEN));
	}

	public static void handle(UpdateEmailPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleUpdateEmail", context.getSender(), msg, UpdateEmailPacket.class, context);
		}
	}

	public String getCurrentPassword() { return currentPassword; }
	public String getNewEmail() { return newEmail; }
}
