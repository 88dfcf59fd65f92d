/*
 * Carries a minimum age and terms text from server to client. On the client, handle queues
 * ClientPacketHandler.openTOS by reflection. The int is written before the text and read back in
 * that same order.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: open the Terms of Service & age verification screen.
 */
public class OpenTOSScreenPacket {
	/**
	 * Used by both encode and decode, so the two ends agree on the cap for the terms text.
	 */
	private static final int MAX_TOS_LENGTH = 16384;

	private final int minAge;
	private final String tosText;

	public OpenTOSScreenPacket(int minAge, String tosText) {
		// Stored as given with no range check, so a zero or negative value is sent unchanged.
		this.minAge = minAge;
		this.tosText = tosText != null ? tosText : "";
	}

	public static void encode(OpenTOSScreenPacket msg, FriendlyByteBuf buf) {
		buf.writeInt(msg.minAge);
		buf.m_130072_(msg.tosText, MAX_TOS_LENGTH);
	}

	public static OpenTOSScreenPacket decode(FriendlyByteBuf buf) {
		return new OpenTOSScreenPacket(buf.readInt(), buf.m_130136_(MAX_TOS_LENGTH));
	}

	public static void handle(OpenTOSScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					Class.forName("com.dalvibex.client.ClientPacketHandler")
						.getMethod("openTOS", OpenTOSScreenPacket.class)
						.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}

	public int getMinAge() { return minAge; }
	public String getTosText() { return tosText; }
}
