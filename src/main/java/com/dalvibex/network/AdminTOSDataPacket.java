/*
 * Carries Terms of Service text from server to client, capped at 16384 on write and read. On the
 * client, handle queues work that looks up ClientPacketHandler by name and calls its static
 * onAdminTOSData with the packet.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class AdminTOSDataPacket {

	private final String content;
	private static final int MAX_LEN = 16384;

	/**
	 * @param content the Terms of Service text
	 */
	public AdminTOSDataPacket(String content) {
		this.content = content != null ? content : "";
	}

	public static void encode(AdminTOSDataPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.content, MAX_LEN);
	}

	public static AdminTOSDataPacket decode(FriendlyByteBuf buf) {
		return new AdminTOSDataPacket(buf.m_130136_(MAX_LEN));
	}

	public static void handle(AdminTOSDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					// The class is found by name only inside the client branch, so this class
					// holds no direct reference to the client handler.
					Class<?> cls = Class.forName("com.dalvibex.client.ClientPacketHandler");
					java.lang.reflect.Method m = cls.getMethod("onAdminTOSData", AdminTOSDataPacket.class);
					m.invoke(null, msg);
				} catch (Exception e) {
					// Any lookup or invocation failure, including an exception thrown inside
					// onAdminTOSData, is rethrown unchecked from the queued task.
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Returns the Terms of Service text sent by the server.
	 *
	 * @return the Terms of Service text
	 */
	public String getContent() { return content; }
}
