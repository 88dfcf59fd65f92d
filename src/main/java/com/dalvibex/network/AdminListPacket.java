package com.dalvibex.network;

import com.mojang.authlib.GameProfile;
import com.dalvibex.db.Account;
import com.dalvibex.db.AccountWithLastLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.players.UserBanList;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet with the registered-account list plus the approval and geolocation
 * flags.
 */
public class AdminListPacket {

	/**
	 * Singolo elemento nella lista degli account registrati.
	 * Contiene tutti i dati dell'account, inclusi i campi geo e il timestamp
	 * dell'ultimo accesso, oltre allo stato di approvazione.
	 */
	public static class Entry {
		public final String uuid;
		public final String username;
		public final String fullName;
		public final String email;
		public final String discord;
		public final int birthYear;
		public final String lastIp;
		public final String lastCountry;
		public final String lastRegion;
		public final String lastCity;
		public final String lastAsn;
		public final String lastAsnOrganization;
		public final String lastLoginAt;
		public final boolean useDiscordDisplayName;
		public final boolean banned;
		public final int approvalStatus;
		public final String lastTimezone;

		/**
		 * Costruisce un'entry con tutti i campi dell'account.
		 *
		 * @param uuid                  UUID dell'account
		 * @param username              username Minecraft
		 * @param fullName              nome completo
		 * @param email                 indirizzo e-mail
		 * @param discord               handle Discord
		 * @param birthYear             anno di nascita ({@code -1} se assente)
		 * @param lastIp                IP dell'ultimo login
		 * @param lastCountry           paese rilevato all'ultimo login
		 * @param lastRegion            regione rilevata all'ultimo login
		 * @param lastCity              città rilevata all'ultimo login
		 * @param lastAsn               ASN rilevato all'ultimo login
		 * @param lastAsnOrganization   organizzazione ASN rilevata all'ultimo login
		 * @param lastLoginAt           timestamp dell'ultimo accesso formattato per il display
		 * @param useDiscordDisplayName {@code true} se il nome Discord è usato come nome visualizzato
		 * @param banned                {@code true} se l'account è bannato
		 * @param approvalStatus        stato di approvazione
		 * @param lastTimezone          fuso orario dell'ultimo login ({@code null} diventa stringa vuota)
		 */
		public Entry(String uuid, String username, String fullName, String email, String discord,
				int birthYear,
				String lastIp, String lastCountry, String lastRegion, String lastCity,
				String lastAsn, String lastAsnOrganization, String lastLoginAt,
				boolean useDiscordDisplayName, boolean banned, int approvalStatus, String lastTimezone) {
			this.uuid = uuid;
			this.username = username;
			this.fullName = fullName;
			this.email = email;
			this.discord = discord;
			this.birthYear = birthYear;
			this.lastIp = lastIp;
			this.lastCountry = lastCountry;
			this.lastRegion = lastRegion;
			this.lastCity = lastCity;
			this.lastAsn = lastAsn;
			this.lastAsnOrganization = lastAsnOrganization;
			this.lastLoginAt = lastLoginAt;
			this.useDiscordDisplayName = useDiscordDisplayName;
			this.banned = banned;
			this.approvalStatus = approvalStatus;
			// Only lastTimezone is normalised here; the other strings may stay null until encode
			// turns them into empty strings.
			this.lastTimezone = lastTimezone != null ? lastTimezone : "";
		}
	}

	private final List<Entry> entries;
	private final boolean requireApproval;
	private final boolean geoEnabled;

	/**
	 * Costruisce un pacchetto di lista admin.
	 *
	 * @param entries         lista degli account da visualizzare ({@code null} viene normalizzato a lista vuota)
	 * @param requireApproval {@code true} se il server è configurato per richiedere approvazione manuale degli account
	 * @param geoEnabled      {@code true} se la geolocalizzazione IP è abilitata
	 */
	public AdminListPacket(List<Entry> entries, boolean requireApproval, boolean geoEnabled) {
		// The list passed in is kept, not copied, so later changes by the caller show up in this
		// packet.
		this.entries = entries != null ? entries : new ArrayList<Entry>();
		this.requireApproval = requireApproval;
		this.geoEnabled = geoEnabled;
	}

	/**
	 * Costruisce il pacchetto a partire dai dati DB e dallo stato ban.
	 * Il {@code lastLoginAt} di ogni entry viene lasciato invariato,
	 * con {@code "-"} al posto di {@code null}.
	 */
	public static AdminListPacket from(List<AccountWithLastLogin> list, UserBanList banList, boolean requireApproval, boolean geoEnabled) {
		return from(list, banList, s -> s != null ? s : "-", requireApproval, geoEnabled);
	}

	/**
	 * Costruisce il pacchetto applicando un formattatore per il timestamp {@code lastLoginAt}.
	 *
	 * @param list               lista {@link AccountWithLastLogin} dal DB
	 * @param banList            ban list Minecraft (può essere {@code null})
	 * @param lastLoginFormatter funzione che formatta il timestamp grezzo in display string
	 *                           (se {@code null} si usa il valore grezzo o {@code "-"})
	 * @param requireApproval    flag di approvazione abilitata
	 * @param geoEnabled         flag geolocalizzazione abilitata
	 * @return pacchetto pronto per l'invio
	 */
	public static AdminListPacket from(List<AccountWithLastLogin> list, UserBanList banList,
			Function<String, String> lastLoginFormatter, boolean requireApproval, boolean geoEnabled) {
		List<Entry> entries = new ArrayList<Entry>();
		// list must not be null; each account UUID must parse, or UUID.fromString throws and the
		// whole packet fails.
		for (AccountWithLastLogin awl : list) {
			Account a = awl.getAccount();
			GameProfile profile = new GameProfile(UUID.fromString(a.getUuid()), a.getUsername());
			// With no ban list every entry is reported as not banned.
			boolean banned = banList != null && banList.m_11406_(profile);
			// With a null formatter a missing timestamp shows as "-"; a formatter receives null as
			// is and decides itself.
			String lastLoginDisplay = lastLoginFormatter != null
					? lastLoginFormatter.apply(awl.getLastLoginAt())
					: (awl.getLastLoginAt() != null ? awl.getLastLoginAt() : "-");
			entries.add(new Entry(a.getUuid(), a.getUsername(), a.getFullName(), a.getEmail(), a.getDiscord(),
					a.getBirthYear() != null ? a.getBirthYear() : -1,
					awl.getLastIp(), awl.getLastCountry(), awl.getLastRegion(), awl.getLastCity(),
					awl.getLastAsn(), awl.getLastAsnOrganization(), lastLoginDisplay,
					a.isUseDiscordDisplayName(), banned, a.getApprovalStatus(), awl.getLastTimezone()));
		}
		return new AdminListPacket(entries, requireApproval, geoEnabled);
	}

	public static void encode(AdminListPacket msg, FriendlyByteBuf buf) {
		// Write order is the wire format: two flags, a VarInt count, then for each entry 13
		// strings, two ints and two booleans in exactly the sequence decode reads them. Adding or
		// moving a field means changing both methods together.
		buf.writeBoolean(msg.requireApproval);
		buf.writeBoolean(msg.geoEnabled);
		buf.m_130130_(msg.entries.size());
		for (Entry e : msg.entries) {
			buf.m_130072_(e.uuid != null ? e.uuid : "", 32767);
			buf.m_130072_(e.username != null ? e.username : "", 32767);
			buf.m_130072_(e.fullName != null ? e.fullName : "", 32767);
			buf.m_130072_(e.email != null ? e.email : "", 32767);
			buf.m_130072_(e.discord != null ? e.discord : "", 32767);
			buf.writeInt(e.birthYear);
			buf.m_130072_(e.lastIp != null ? e.lastIp : "", 32767);
			buf.m_130072_(e.lastCountry != null ? e.lastCountry : "", 32767);
			buf.m_130072_(e.lastRegion != null ? e.lastRegion : "", 32767);
			buf.m_130072_(e.lastCity != null ? e.lastCity : "", 32767);
			buf.m_130072_(e.lastAsn != null ? e.lastAsn : "", 32767);
			buf.m_130072_(e.lastAsnOrganization != null ? e.lastAsnOrganization : "", 32767);
			buf.m_130072_(e.lastLoginAt != null ? e.lastLoginAt : "", 32767);
			buf.writeBoolean(e.useDiscordDisplayName);
			buf.writeBoolean(e.banned);
			buf.writeInt(e.approvalStatus);
			buf.m_130072_(e.lastTimezone != null ? e.lastTimezone : "", 32767);
		}
	}

	public static AdminListPacket decode(FriendlyByteBuf buf) {
		boolean requireApproval = buf.readBoolean();
		boolean geoEnabled = buf.readBoolean();
		// The count comes straight from the buffer and is used as the initial list capacity.
		int n = buf.m_130242_();
		List<Entry> entries = new ArrayList<Entry>(n);
		for (int i = 0; i < n; i++) {
			entries.add(new Entry(
					buf.m_130136_(32767), buf.m_130136_(32767), buf.m_130136_(32767), buf.m_130136_(32767),
					buf.m_130136_(32767),
					buf.readInt(),
					buf.m_130136_(32767), buf.m_130136_(32767), buf.m_130136_(32767), buf.m_130136_(32767),
					buf.m_130136_(32767), buf.m_130136_(32767), buf.m_130136_(32767),
					buf.readBoolean(), buf.readBoolean(),
					buf.readInt(),
					buf.m_130136_(32767)));
		}
		return new AdminListPacket(entries, requireApproval, geoEnabled);
	}

	public static void handle(AdminListPacket msg, Supplier<NetworkEvent.Context> ctx) {
		if (ctx.get().getDirection().getReceptionSide() == LogicalSide.CLIENT) {
			// Reflection keeps client-only classes out of server loading; any failure to find or
			// run openAdminList is rethrown wrapped.
			ctx.get().enqueueWork(() -> {
				try {
					Class<?> cls = Class.forName("com.dalvibex.client.ClientPacketHandler");
					java.lang.reflect.Method m = cls.getMethod("openAdminList", AdminListPacket.class);
					m.invoke(null, msg);
				} catch (Exception e) {
					throw new RuntimeException("DalviBex client packet handler failed", e);
				}
			});
		}
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Restituisce la lista delle entry (uno per ogni account registrato).
	 *
	 * @return lista di {@link Entry}
	 */
	public List<Entry> getEntries() { return entries; }

	/**
	 * Indica se il server richiede l'approvazione manuale degli account.
	 *
	 * @return {@code true} se l'approvazione è obbligatoria
	 */
	public boolean isRequireApproval() { return requireApproval; }

	/**
	 * Indica se la geolocalizzazione IP è abilitata sul server.
	 *
	 * @return {@code true} se la geo-lookup è attiva
	 */
	public boolean isGeoEnabled() { return geoEnabled; }
}
