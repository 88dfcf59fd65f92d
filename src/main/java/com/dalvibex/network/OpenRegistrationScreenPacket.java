/*
 * Empty server-to-client signal: encode writes nothing and decode makes a fresh instance. On the
 * client, handle queues a call to ClientPacketHandler.openRegistration, looked up by name so that
 * class is only loaded there.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: open the registration screen.
 */
public class OpenRegistrationScreenPacket {
	public static void encode(OpenRegistrationScreenPacket msg, FriendlyByteBuf buf) {}

	public static OpenRegistrationScreenPacket decode(FriendlyByteBuf buf) {
		return new OpenRegistrationScreenPacket();
	}

	public static void handle(OpenRegistrationScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					Class.forName("com.dalvibex.client.ClientPacketHandler")
						.getMethod("openRegistration", OpenRegistrationScreenPacket.class)
						.invoke(null, msg);
				} catch (Exception e) {
					// Failures, such as a missing openRegistration(OpenRegistrationScreenPacket)
					// method, are rethrown from the queued task rather than from handle itself.
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}
}
