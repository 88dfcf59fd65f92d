/*
 * Tells the client to show the login screen, carrying a logo path and an optional PNG payload.
 * encode always writes both fields and sends an empty array when there is no image. decode turns
 * an empty array back into null, so getLogoPngBytes returns either null or a non-empty array. On
 * the client, handle queues a reflective call to ClientPacketHandler.openLogin.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: open the login screen.
 * Includes the login logo path and optional logo image bytes.
 */
public class OpenLoginScreenPacket {
	private static final int MAX_PATH = 256;
	/**
	 * 50 * 1024 = 51200 bytes, the largest logo decode accepts. encode applies no such cap, so
	 * callers must keep images within it.
	 */
	private static final int MAX_LOGO_BYTES = 50 * 1024;

	private final String loginLogoPath;
	private final byte[] logoPngBytes;

	public OpenLoginScreenPacket(String loginLogoPath) {
		this(loginLogoPath, null);
	}

	public OpenLoginScreenPacket(String loginLogoPath, byte[] logoPngBytes) {
		this.loginLogoPath = loginLogoPath != null ? loginLogoPath : "";
		this.logoPngBytes = (logoPngBytes != null && logoPngBytes.length > 0) ? logoPngBytes : null;
	}

	public static void encode(OpenLoginScreenPacket msg, FriendlyByteBuf buf) {
		buf.m_130072_(msg.loginLogoPath, MAX_PATH);
		buf.m_130087_(msg.logoPngBytes != null ? msg.logoPngBytes : new byte[0]);
	}

	public static OpenLoginScreenPacket decode(FriendlyByteBuf buf) {
		String path = buf.m_130136_(MAX_PATH);
		byte[] bytes = buf.m_130101_(MAX_LOGO_BYTES);
		return new OpenLoginScreenPacket(path, bytes.length > 0 ? bytes : null);
	}

	public String getLoginLogoPath() {
		return loginLogoPath;
	}

	public byte[] getLogoPngBytes() {
		return logoPngBytes;
	}

	public static void handle(OpenLoginScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			ctx.get().enqueueWork(() -> {
				try {
					Class.forName("com.dalvibex.client.ClientPacketHandler")
						.getMethod("openLogin", OpenLoginScreenPacket.class)
						.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}
}
