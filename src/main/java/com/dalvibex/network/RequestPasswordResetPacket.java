/*
 * Carries one email string from client to server, where ServerPacketInvoker queues
 * DalviBexEvents.handleRequestPasswordReset for the sender.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: request a password reset code to be sent to the given email.
 */
public class RequestPasswordResetPacket {
	/**
	 * May be null when built locally; encode then writes an empty string, so the receiver gets an
	 * empty value rather than null.
	 */
	private final String email;

	public RequestPasswordResetPacket(String email) {
		this.email = email;
	}

	public static void encode(RequestPasswordResetPacket msg, FriendlyByteBuf buf) {
		// 32767 is the cap on both ends, far above the 256 used by ChangePasswordPacket and the
		// player info strings.
		buf.m_130072_(msg.email != null ? msg.email : "", 32767);
	}

	public static RequestPasswordResetPacket decode(FriendlyByteBuf buf) {
		return new RequestPasswordResetPacket(buf.m_130136_(32767));
	}

	public static void handle(RequestPasswordResetPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleRequestPasswordReset", context.getSender(), msg, RequestPasswordResetPacket.class, context);
		}
	}

	public String getEmail() { return email; }
}
