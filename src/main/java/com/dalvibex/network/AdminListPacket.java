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
	 * One entry in the list of registered accounts.
	 * Holds all of the account's data, including the geo fields and the time
	 * of the last login, plus the approval status.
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
		 * Builds an entry with all of the account's fields.
		 *
		 * @param uuid                  account UUID
		 * @param username              Minecraft username
		 * @param fullName              full name
		 * @param email                 email address
		 * @param discord               alternative name
		 * @param birthYear             birth year ({@code -1} when absent)
		 * @param lastIp                IP of the last login
		 * @param lastCountry           country found at the last login
		 * @param lastRegion            region found at the last login
		 * @param lastCity              city found at the last login
		 * @param lastAsn               ASN found at the last login
		 * @param lastAsnOrganization   ASN organization found at the last login
		 * @param lastLoginAt           time of the last login, formatted for display
		 * @param useDiscordDisplayName {@code true} if the alternative name is used as display name
		 * @param banned                {@code true} if the account is banned
		 * @param approvalStatus        approval status
		 * @param lastTimezone          time zone of the last login ({@code null} becomes an empty string)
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
	 * Builds an admin list packet.
	 *
	 * @param entries         accounts to show ({@code null} becomes an empty list)
	 * @param requireApproval {@code true} if the server is set to require manual approval of accounts
	 * @param geoEnabled      {@code true} if IP geolocation is enabled
	 */
	public AdminListPacket(List<Entry> entries, boolean requireApproval, boolean geoEnabled) {
		// The list passed in is kept, not copied, so later changes by the caller show up in this
		// packet.
		this.entries = entries != null ? entries : new ArrayList<Entry>();
		this.requireApproval = requireApproval;
		this.geoEnabled = geoEnabled;
	}

	/**
	 * Builds the packet from the database rows and the ban state.
	 * Each entry's {@code lastLoginAt} is left unchanged,
	 * with {@code "-"} in place of {@code null}.
	 */
	public static AdminListPacket from(List<AccountWithLastLogin> list, UserBanList banList, boolean requireApproval, boolean geoEnabled) {
		return from(list, banList, s -> s != null ? s : "-", requireApproval, geoEnabled);
	}

	/**
	 * Builds the packet, applying a formatter to the {@code lastLoginAt} time.
	 *
	 * @param list               {@link AccountWithLastLogin} rows from the database
	 * @param banList            Minecraft ban list (may be {@code null})
	 * @param lastLoginFormatter function that formats the raw time as display text
	 *                           (if {@code null}, the raw value or {@code "-"} is used)
	 * @param requireApproval    approval-required flag
	 * @param geoEnabled         geolocation-enabled flag
	 * @return the packet, ready to send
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
	 * Returns the entries (one per registered account).
	 *
	 * @return the list of {@link Entry}
	 */
	public List<Entry> getEntries() { return entries; }

	/**
	 * Tells whether the server requires manual approval of accounts.
	 *
	 * @return {@code true} if approval is required
	 */
	public boolean isRequireApproval() { return requireApproval; }

	/**
	 * Tells whether IP geolocation is enabled on the server.
	 *
	 * @return {@code true} if geo lookup is active
	 */
	public boolean isGeoEnabled() { return geoEnabled; }
}
