/*
 * Carries a reset code and a new password from client to server; neither is null once the packet
 * is built. decode reads both in encode's order. On server reception, handle forwards the packet,
 * its sender and the context to ServerPacketInvoker as handleSubmitResetCode.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: a password reset code from the email, with the new password.
 */
public class SubmitResetCodePacket {
	private static final int MAX_LEN = 256;

	private final String code;
	private final String newPassword;

	/**
	 * Null arguments become empty strings, so encode always has a value to write.
	 */
	public SubmitResetCodePacket(String code, String newPassword) {
		this.code = code != null ? code : "";
		this.newPassword = newPassword != null ? newPassword : "";
	}

	public static void encode(SubmitResetCodePacket msg, FriendlyByteBuf buf) {
		// Code first, then the new password; decode reads them in the same order.
		buf.m_130072_(msg.code, MAX_LEN);
		buf.m_130072_(msg.newPassword, MAX_LEN);
	}

	public static SubmitResetCodePacket decode(FriendlyByteBuf buf) {
		return new SubmitResetCodePacket(buf.m_130136_(MAX_LEN), buf.m_130136_(MAX_LEN));
	}

	public static void handle(SubmitResetCodePacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// Handled is set first, whichever side received the packet.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleSubmitResetCode", context.getSender(), msg, SubmitResetCodePacket.class, context);
		}
	}

	public String getCode() { return code; }
	public String getNewPassword() { return newPassword; }
}
