/*
 * Carries edited admin configuration text from client to server, capped at 16384 by both encode
 * and decode, and passes it to the server-side handler "handleAdminSaveConfig".
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveConfigPacket {

	private final String content;
	/**
	 * Used as the limit on both write and read, so the two sides agree.
	 */
	private static final int MAX_LEN = 16384;

	/**
	 * @param content the new admin configuration text
	 */
	public AdminSaveConfigPacket(String content) {
		// Null becomes "", so encode needs no null check.
		this.content = content != null ? content : "";
	}

	public static void encode(AdminSaveConfigPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.content, MAX_LEN);
	}

	public static AdminSaveConfigPacket decode(FriendlyByteBuf buf) {
		return new AdminSaveConfigPacket(buf.m_130136_(MAX_LEN));
	}

	public static void handle(AdminSaveConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminSaveConfig", ctx.get().getSender(), msg, AdminSaveConfigPacket.class, ctx.get());
		}
		// Set after the side check, so the packet is marked handled whichever side receives it.
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Returns the new admin configuration text sent by the client.
	 *
	 * @return the received text
	 */
	public String getContent() { return content; }
}
