/*
 * Sends a username, an already masked email and an alternate name from server to client and opens
 * the player info screen there. The constructor stores all three strings non-null. encode writes
 * them in a fixed order with a 256 cap each, and decode reads them back in that same order. On the
 * client, handle queues a reflective call to ClientPacketHandler.openPlayerInfo.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: open the player info screen with profile data (masked email fetched from server).
 */
public class OpenPlayerInfoScreenPacket {
	private static final int MAX_STRING = 256;

	private final String username;
	private final String maskedEmail;
	private final String altName;

	public OpenPlayerInfoScreenPacket(String username, String maskedEmail, String altName) {
		this.username = username != null ? username : "";
		this.maskedEmail = maskedEmail != null ? maskedEmail : "";
		this.altName = altName != null ? altName : "";
	}

	public static void encode(OpenPlayerInfoScreenPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.username, MAX_STRING);
		buf.m_130072_(msg.maskedEmail, MAX_STRING);
		buf.m_130072_(msg.altName, MAX_STRING);
	}

	public static OpenPlayerInfoScreenPacket decode(FriendlyByteBuf buf) {
		// Java evaluates constructor arguments left to right, so the three reads line up with the
		// username, maskedEmail, altName order used in encode.
		return new OpenPlayerInfoScreenPacket(buf.m_130136_(MAX_STRING), buf.m_130136_(MAX_STRING), buf.m_130136_(MAX_STRING));
	}

	public static void handle(OpenPlayerInfoScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					// The client class is looked up by name, so it is only loaded when this runs
					// on the client. Any failure, including a missing method, is rethrown inside
					// the queued task.
					Class.forName("com.dalvibex.client.ClientPacketHandler")
						.getMethod("openPlayerInfo", OpenPlayerInfoScreenPacket.class)
						.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}

	public String getUsername() {
		return username;
	}

	public String getMaskedEmail() {
		return maskedEmail;
	}

	public String getAltName() {
		return altName;
	}
}
