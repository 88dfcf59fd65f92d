/*
 * Carries the typed password from client to server. On the server, ServerPacketInvoker queues
 * DalviBexEvents.handleSubmitLogin with the sending player.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: submit login.
 */
public class SubmitLoginPacket {
	/**
	 * Not normalised in the constructor, unlike ChangePasswordPacket; a null here is written as an
	 * empty string by encode.
	 */
	private final String password;

	public SubmitLoginPacket(String password) {
		this.password = password;
	}

	public static void encode(SubmitLoginPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.password != null ? msg.password : "", 32767);
	}

	public static SubmitLoginPacket decode(FriendlyByteBuf buf) {
		// Reads with the same 32767 cap that encode writes with.
		return new SubmitLoginPacket(buf.m_130136_(32767));
	}

	public static void handle(SubmitLoginPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleSubmitLogin", context.getSender(), msg, SubmitLoginPacket.class, context);
		}
	}

	public String getPassword() { return password; }
}
