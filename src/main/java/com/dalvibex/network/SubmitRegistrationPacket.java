/*
 * Moves the registration form from client to server: four strings capped at MAX_LEN, two flags and
 * an optional birth year. encode writes them in field order, and decode rebuilds the packet
 * through the constructor. On server reception, handle passes the packet, its sender and the
 * context to ServerPacketInvoker under the name handleSubmitRegistration.
 */
package com.dalvibex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: the registration form.
 */
public class SubmitRegistrationPacket {
	/**
	 * Limit for every string field, passed both when writing and when reading.
	 */
	private static final int MAX_LEN = 256;

	private final String fullName;
	private final String email;
	private final String discord;
	private final boolean useDiscordDisplayName;
	private final String password;
	/** Null when the player gave no birth year; it stays null on the server. */
	private final Integer birthYear;
	private final boolean tosAccepted;

	/**
	 * Null strings become empty, so encode always has text to write. A null birth year is kept,
	 * since the wire format marks its absence with a flag.
	 */
	public SubmitRegistrationPacket(String fullName, String email, String discord, boolean useDiscordDisplayName,
			String password, Integer birthYear, boolean tosAccepted) {
		this.fullName = fullName != null ? fullName : "";
		this.email = email != null ? email : "";
		this.discord = discord != null ? discord : "";
		this.useDiscordDisplayName = useDiscordDisplayName;
		this.password = password != null ? password : "";
		this.birthYear = birthYear;
		this.tosAccepted = tosAccepted;
	}

	public static void encode(SubmitRegistrationPacket msg, FriendlyByteBuf buf) {
		// Field order must match decode. The birth year goes as a presence flag and, when
		// present, its value.
		buf.m_130072_(msg.fullName, MAX_LEN);
		buf.m_130072_(msg.email, MAX_LEN);
		buf.m_130072_(msg.discord, MAX_LEN);
		buf.writeBoolean(msg.useDiscordDisplayName);
		buf.m_130072_(msg.password, MAX_LEN);
		// For a birth year of 1990 this writes true and then the int 1990; for null only false is
		// written and no int follows.
		buf.writeBoolean(msg.birthYear != null);
		if (msg.birthYear != null) {
			buf.writeInt(msg.birthYear);
		}
		buf.writeBoolean(msg.tosAccepted);
	}

	public static SubmitRegistrationPacket decode(FriendlyByteBuf buf) {
		String fullName = buf.m_130136_(MAX_LEN);
		String email = buf.m_130136_(MAX_LEN);
		String discord = buf.m_130136_(MAX_LEN);
		boolean useDiscordDisplayName = buf.readBoolean();
		String password = buf.m_130136_(MAX_LEN);
		// The flag decides whether an int follows. Reading the int regardless would shift
		// tosAccepted onto the wrong bytes.
		Integer birthYear = buf.readBoolean() ? buf.readInt() : null;
		// tosAccepted is read here, after every other field, just as encode writes it last.
		return new SubmitRegistrationPacket(fullName, email, discord, useDiscordDisplayName, password, birthYear, buf.readBoolean());
	}

	public static void handle(SubmitRegistrationPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// Marked handled before the side check, so a copy received on the client is consumed
		// without any work.
		context.setPacketHandled(true);
		if (context.getDirection().getReceptionSide() == LogicalSide.SERVER) {
			ServerPacketInvoker.invoke("handleSubmitRegistration", context.getSender(), msg, SubmitRegistrationPacket.class, context);
		}
	}

	public String getFullName() { return fullName; }
	public String getEmail() { return email; }
	public String getDiscord() { return discord; }
	public boolean isUseDiscordDisplayName() { return useDiscordDisplayName; }
	public String getPassword() { return password; }
	public Integer getBirthYear() { return birthYear; }
	public boolean isTosAccepted() { return tosAccepted; }
}
