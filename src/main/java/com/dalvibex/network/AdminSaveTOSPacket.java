package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server packet with replacement Terms of Service text, capped at 16384 characters.
 */
public class AdminSaveTOSPacket {

	private final String content;
	private static final int MAX_LEN = 16384;

	/**
	 * @param content the new Terms of Service text
	 */
	public AdminSaveTOSPacket(String content) {
		this.content = content != null ? content : "";
	}

	public static void encode(AdminSaveTOSPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.content, MAX_LEN);
	}

	public static AdminSaveTOSPacket decode(FriendlyByteBuf buf) {
		return new AdminSaveTOSPacket(buf.m_130136_(MAX_LEN));
	}

	public static void handle(AdminSaveTOSPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// Only the server acts on it; the packet is marked handled afterwards on both sides.
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleAdminSaveTOS", ctx.get().getSender(), msg, AdminSaveTOSPacket.class, ctx.get());
		}
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Returns the new Terms of Service text sent by the client.
	 *
	 * @return the whole received string
	 */
	public String getContent() { return content; }
}
