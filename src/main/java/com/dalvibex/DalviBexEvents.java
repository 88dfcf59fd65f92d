/*
 * Runs the server side of a login and registration layer on top of game joins. On join, a player
 * with an AuthService available is marked pending in AuthState and sent either a
 * terms-and-registration screen (no stored account) or a login screen. The static handle* methods
 * receive decoded packets and answer each request with a result packet over
 * DalviBexPackets.CHANNEL. A successful registration without required approval, or a successful
 * login, records IP-derived location data, switches AuthState to authenticated and refreshes the
 * shown names. While a player stays pending, the event listeners cancel attacks on them, breaking,
 * interaction and movement; admin handlers gated on m_20310_(2) edit accounts, bans and the TOS
 * and config files.
 */
package com.dalvibex;

import com.mojang.authlib.GameProfile;
import com.dalvibex.auth.AuthState;
import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.db.Account;
import com.dalvibex.email.EmailService;
import com.dalvibex.network.AdminApprovePacket;
import com.dalvibex.network.AdminBanPacket;
import com.dalvibex.network.AdminConfigDataPacket;
import com.dalvibex.network.AdminDeletePlayerPacket;
import com.dalvibex.network.AdminDenyPacket;
import com.dalvibex.network.AdminResultPacket;
import com.dalvibex.network.AdminSaveConfigPacket;
import com.dalvibex.network.AdminSaveTOSPacket;
import com.dalvibex.network.AdminSetAltNamePacket;
import com.dalvibex.network.AdminSetPasswordPacket;
import com.dalvibex.network.AdminSetUseDiscordPacket;
import com.dalvibex.network.AdminTOSDataPacket;
import com.dalvibex.network.AdminUnbanPacket;
import com.dalvibex.network.ChangePasswordPacket;
import com.dalvibex.network.LoginResultPacket;
import com.dalvibex.network.OpenLoginScreenPacket;
import com.dalvibex.network.OpenTOSScreenPacket;
import com.dalvibex.network.PasswordResetResultPacket;
import com.dalvibex.network.ProfileUpdateResultPacket;
import com.dalvibex.network.RegistrationResultPacket;
import com.dalvibex.network.RequestAdminConfigPacket;
import com.dalvibex.network.RequestAdminTOSPacket;
import com.dalvibex.network.RequestDeleteAccountPacket;
import com.dalvibex.network.RequestPasswordResetPacket;
import com.dalvibex.network.ResetCodeResultPacket;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.SubmitLoginPacket;
import com.dalvibex.network.SubmitRegistrationPacket;
import com.dalvibex.network.SubmitResetCodePacket;
import com.dalvibex.network.UpdateEmailPacket;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side event handlers: registration/login packets, movement lock for pending players, etc.
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class DalviBexEvents {

    /**
     * Releases shared resources at shutdown in a fixed order, ServerData first and then
     * GeoService; neither call is wrapped, so an exception from the first would keep the second
     * from running.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ServerData.close();
        com.dalvibex.geo.GeoService.close();
    }

    /**
     * The pending mark is set before any screen is sent, so the lock listeners below hold the
     * player until a login or registration succeeds; when the AuthService is missing, the method
     * returns before marking, and the player is neither locked nor shown a screen.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Only the logical server acts: a player whose level is client-side returns here. The same
        // guard appears in every event handler in this class.
        if (player.m_183503_().m_5776_()) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            return;
        }

        // Accounts are keyed by the UUID's string form, and every handler in this class that looks
        // up the sender's own account uses this same key.
        String uuid = player.m_142081_().toString();
        Optional<Account> account = auth.getAccount(uuid);

        // Both new and returning players become pending here; only handleSubmitRegistration and
        // handleSubmitLogin move them to authenticated.
        AuthState.setPending(player.m_142081_());

        if (account.isEmpty()) {
            // New player: open TOS/registration screen on client
            DalviBexConfig.load();
            // The config is reloaded just above, so the minimum age and TOS text sent reflect the
            // config files as they stand at this join rather than values cached earlier.
            DalviBexPackets.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenTOSScreenPacket(DalviBexConfig.getMinAge(), DalviBexConfig.getTosText()));
        } else {
            // Returning player: show login screen with custom logo (bytes sent from server)
            byte[] logoBytes = DalviBexConfig.getLoginLogoBytes();
            DalviBexPackets.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenLoginScreenPacket(DalviBexConfig.getLoginLogoPath(), logoBytes));
        }
    }

    /**
     * Runs its checks in order and stops at the first failure with a RegistrationResultPacket
     * whose success is false: AuthService present, terms accepted, then the alternative-name
     * checks, which run only when that name will be shown, and finally auth.register. With
     * approval required, the player is told and stays pending; otherwise the login is recorded,
     * the player is authenticated and names are refreshed.
     */
    public static void handleSubmitRegistration(ServerPlayer player, SubmitRegistrationPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            sendRegistrationResult(player, false, "Server not ready.");
            return;
        }

        if (!packet.isTosAccepted()) {
            sendRegistrationResult(player, false, "You must accept the Terms of Service.");
            return;
        }
        if (packet.isUseDiscordDisplayName()) {
            String altName = packet.getDiscord();
            if (altName == null || altName.isBlank()) {
                sendRegistrationResult(player, false, "Alternative username is required when using it as in-game name.");
                return;
            }
            // Only the plain space character is rejected, and on the untrimmed value. Example: "
            // bob" fails here, while a name containing a tab passes; onNameFormat later strips all
            // whitespace when showing the name.
            if (altName.contains(" ")) {
                sendRegistrationResult(player, false, "Alternative username cannot contain spaces.");
                return;
            }
            // The ban check uses the trimmed name, whereas the space check above saw the raw
            // value.
            if (DalviBexConfig.isAlternativeUsernameBanned(altName.trim())) {
                sendRegistrationResult(player, false, "That alternative username is not allowed.");
                return;
            }
        }

        String uuid = player.m_142081_().toString();
        // The stored username is the name returned by m_36316_(), not anything from the packet.
        String username = player.m_36316_().getName();
        // A null alternative name becomes the empty string and any other value is trimmed, so the
        // account always receives a non-null string even when the display option is off.
        String discord = packet.getDiscord() != null ? packet.getDiscord().trim() : "";
        // The approval status is fixed at registration from the current config. Example: with
        // approval required, the account is stored as STATUS_PENDING, and handleSubmitLogin later
        // refuses it until handleAdminApprove runs.
        int approvalStatus = DalviBexConfig.isRequireApproval() ? Account.STATUS_PENDING : Account.STATUS_APPROVED;

        // register reports only true or false, so a failure cannot be told apart here and the
        // player gets one generic message.
        boolean ok = auth.register(
                uuid,
                username,
                packet.getFullName(),
                packet.getEmail(),
                discord,
                packet.isUseDiscordDisplayName(),
                packet.getPassword(),
                packet.getBirthYear(),
                Instant.now(),
                approvalStatus);

        if (!ok) {
            sendRegistrationResult(player, false, "Registration failed. Check your details (e.g. email unique, password 4+ chars).");
            return;
        }

        // The config is read again here, not reused from approvalStatus. The player is sent the
        // result, then f_8906_.m_9942_ is called with an explanation; the player never leaves the
        // pending state on this path.
        if (DalviBexConfig.isRequireApproval()) {
            sendRegistrationResult(player, true, "Registration received. An admin must approve your account before you can play.");
            player.f_8906_.m_9942_(new net.minecraft.network.chat.TextComponent("Your account is not approved yet. You will be notified when an admin approves it."));
            return;
        }

        // No approval required: log in and refresh display
        String ip = getPlayerIp(player);
        // Each geo lookup is skipped when the IP could not be read, so recordLogin then receives
        // nulls for every location field; handleSubmitLogin repeats the same six lookups.
        String country = ip != null ? com.dalvibex.geo.GeoService.getCountry(ip) : null;
        String region = ip != null ? com.dalvibex.geo.GeoService.getRegion(ip) : null;
        String city = ip != null ? com.dalvibex.geo.GeoService.getCity(ip) : null;
        String asn = ip != null ? com.dalvibex.geo.GeoService.getAsnNumber(ip) : null;
        String asnOrg = ip != null ? com.dalvibex.geo.GeoService.getAsnOrganization(ip) : null;
        String timezone = ip != null ? com.dalvibex.geo.GeoService.getTimeZone(ip) : null;
        auth.recordLogin(uuid, ip, country, region, city, asn, asnOrg, timezone);

        // The account row is written by recordLogin before the state flips and names refresh, so
        // the name-format listeners read an account that already exists.
        AuthState.setAuthenticated(player.m_142081_());
        refreshPlayerDisplayName(player);
        sendRegistrationResult(player, true, "Registered successfully.");
    }

    /**
     * Checks run in order: AuthService present, account exists, password matches, then approval
     * status only while the config requires approval. Example: if approval is later switched off
     * in config, an account stored as STATUS_DENIED passes, because the status is not read at all.
     */
    public static void handleSubmitLogin(ServerPlayer player, SubmitLoginPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            sendLoginResult(player, false, "Server not ready.");
            return;
        }

        Optional<Account> account = auth.getAccount(player.m_142081_().toString());
        if (account.isEmpty()) {
            sendLoginResult(player, false, "Account not found.");
            return;
        }

        // The password is verified before the approval status, so the pending or denied messages
        // reach only a sender who supplied the correct password.
        if (!auth.checkPassword(account.get(), packet.getPassword())) {
            sendLoginResult(player, false, "Wrong password.");
            return;
        }

        if (DalviBexConfig.isRequireApproval()) {
            int status = account.get().getApprovalStatus();
            if (status == Account.STATUS_PENDING) {
                sendLoginResult(player, false, "Your account is not approved yet.");
                return;
            }
            if (status == Account.STATUS_DENIED) {
                sendLoginResult(player, false, "Your account was denied.");
                return;
            }
        }

        String ip = getPlayerIp(player);
        String country = ip != null ? com.dalvibex.geo.GeoService.getCountry(ip) : null;
        String region = ip != null ? com.dalvibex.geo.GeoService.getRegion(ip) : null;
        String city = ip != null ? com.dalvibex.geo.GeoService.getCity(ip) : null;
        String asn = ip != null ? com.dalvibex.geo.GeoService.getAsnNumber(ip) : null;
        String asnOrg = ip != null ? com.dalvibex.geo.GeoService.getAsnOrganization(ip) : null;
        String timezone = ip != null ? com.dalvibex.geo.GeoService.getTimeZone(ip) : null;
        // The login is recorded under the UUID read back from the stored account rather than
        // recomputed from the player.
        auth.recordLogin(account.get().getUuid(), ip, country, region, city, asn, asnOrg, timezone);

        AuthState.setAuthenticated(player.m_142081_());
        refreshPlayerDisplayName(player);
        sendLoginResult(player, true, "Logged in.");
    }

    /** Update chat and tab list name for the player so they are re-formatted with current account data. */
    public static void refreshPlayerDisplayName(ServerPlayer player) {
        // Forge's refreshDisplayName and refreshTabListName re-run the NameFormat and
        // TabListNameFormat events, so onNameFormat and onTabListNameFormat recompute both names
        // from the account. Any Throwable is logged at debug level and swallowed so the caller's
        // flow still completes.
        try {
            player.refreshDisplayName();
            player.refreshTabListName();
        } catch (Throwable t) {
            DalviBex.LOGGER.debug("Could not refresh display name for tab list", t);
        }
    }

    /**
     * Sends the result only to the given player; the client's registration screen reads success
     * and message from it.
     */
    private static void sendRegistrationResult(ServerPlayer player, boolean success, String message) {
        DalviBexPackets.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new RegistrationResultPacket(success, message));
    }

    /**
     * Same single-player delivery as sendRegistrationResult, but with LoginResultPacket for the
     * login screen.
     */
    private static void sendLoginResult(ServerPlayer player, boolean success, String message) {
        DalviBexPackets.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new LoginResultPacket(success, message));
    }

    /**
     * The account is selected only by the email in the packet; the sender's UUID and pending state
     * are not consulted. requestPasswordReset returns null on success or an error text, which
     * becomes the message.
     */
    public static void handleRequestPasswordReset(ServerPlayer player, RequestPasswordResetPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new PasswordResetResultPacket(false, "Server not ready."));
            return;
        }
        String error = auth.requestPasswordReset(packet.getEmail());
        DalviBexPackets.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PasswordResetResultPacket(error == null, error != null ? error : "Check your email for the reset code."));
    }

    /**
     * The reset code alone identifies the account; a null result from resetPasswordWithCode means
     * success and yields the fixed confirmation message.
     */
    public static void handleSubmitResetCode(ServerPlayer player, SubmitResetCodePacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ResetCodeResultPacket(false, "Server not ready."));
            return;
        }
        String error = auth.resetPasswordWithCode(packet.getCode(), packet.getNewPassword());
        DalviBexPackets.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ResetCodeResultPacket(error == null, error != null ? error : "Password updated. You can now log in."));
    }

    /**
     * Turns the remote address string into a bare host by dropping everything up to the first '/'
     * and everything from the last ':'. Example: "/A:PORT" becomes "A". An IPv6 form such as
     * "/[::1]:PORT" keeps its square brackets. Returns null when any link is missing or an
     * exception occurs.
     */
    private static String getPlayerIp(ServerPlayer player) {
        try {
            // Each link in the f_8906_ chain is checked for null so an early or dropped connection
            // yields null instead of an exception.
            if (player.f_8906_ == null || player.f_8906_.m_6198_() == null || player.f_8906_.m_6198_().m_129523_() == null) {
                return null;
            }
            String addr = player.f_8906_.m_6198_().m_129523_().toString();
            int slash = addr.indexOf('/');
            if (slash >= 0) {
                addr = addr.substring(slash + 1);
            }
            int colon = addr.lastIndexOf(':');
            if (colon >= 0) {
                addr = addr.substring(0, colon);
            }
            return addr;
        } catch (Exception e) {
            DalviBex.LOGGER.debug("Could not get player IP", e);
            return null;
        }
    }

    /**
     * LivingAttackEvent's entity is the one being attacked, so this cancels attacks on a pending
     * player, not attacks made by one.
     */
    @SubscribeEvent
    public void onLivingAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!event.getEntity().f_19853_.m_5776_() && AuthState.isPending(player)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Both the speed is set to zero and the event is cancelled, so a pending player makes no
     * mining progress.
     */
    @SubscribeEvent
    public void onBlockBreak(PlayerEvent.BreakSpeed event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!player.f_19853_.m_5776_() && AuthState.isPending(player)) {
                event.setNewSpeed(0.0f);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Subscribing to the base PlayerInteractEvent makes Forge deliver each of its subclass events
     * here, so every kind of interaction by a pending player is cancelled.
     */
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.f_19853_.m_5776_() && AuthState.isPending(player)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Acts once per tick, in the END phase only; for a pending player, m_20334_ is called with all
     * zeros on every tick, which keeps the player in place.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (event.player.f_19853_.m_5776_()) {
            return;
        }
        if (AuthState.isPending(player)) {
            event.player.m_20334_(0, 0, 0);
        }
    }

    /**
     * Adds a ban entry built from the packet's UUID, with "Unknown" when no username is given. No
     * result packet is sent on either outcome; a malformed UUID makes UUID.fromString throw, and
     * the failure is only logged as a warning.
     */
    public static void handleAdminBan(ServerPlayer admin, AdminBanPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            return;
        }
        try {
            UUID uuid = UUID.fromString(packet.getTargetUuid());
            GameProfile profile = new GameProfile(uuid, packet.getTargetUsername() != null ? packet.getTargetUsername() : "Unknown");
            UserBanList banList = admin.m_20194_().m_6846_().m_11295_();
            UserBanListEntry entry = new UserBanListEntry(profile);
            banList.m_11381_(entry);
        } catch (Exception e) {
            DalviBex.LOGGER.warn("Admin ban failed: " + e.getMessage());
        }
    }

    /**
     * Removal is keyed by a profile that carries only the UUID, with a null name; as in
     * handleAdminBan, failures are only logged and the admin gets no reply.
     */
    public static void handleAdminUnban(ServerPlayer admin, AdminUnbanPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            return;
        }
        try {
            UUID uuid = UUID.fromString(packet.getTargetUuid());
            GameProfile profile = new GameProfile(uuid, null);
            admin.m_20194_().m_6846_().m_11295_().m_11393_(profile);
        } catch (Exception e) {
            DalviBex.LOGGER.warn("Admin unban failed: " + e.getMessage());
        }
    }

    /**
     * setPasswordByAdmin returns null on success or an error text, and that text is passed to the
     * admin unchanged.
     */
    public static void handleAdminSetPassword(ServerPlayer admin, AdminSetPasswordPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminResultPacket(false, "Server not ready."));
            return;
        }
        String err = auth.setPasswordByAdmin(packet.getTargetUuid(), packet.getNewPassword());
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminResultPacket(err == null, err != null ? err : "Password reset."));
    }

    /**
     * After a successful update, the target is looked up through m_11259_ and refreshed only when
     * it returns non-null, so an offline target just keeps the stored change.
     */
    public static void handleAdminSetUseDiscord(ServerPlayer admin, AdminSetUseDiscordPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Server not ready."));
            return;
        }
        boolean ok = auth.setUseDiscordDisplayName(packet.getTargetUuid(), packet.isUseDiscordDisplayName());
        String msg = ok ? "Use alternative name: " + (packet.isUseDiscordDisplayName() ? "On" : "Off") : "Failed to update.";
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminResultPacket(ok, msg));
        if (ok) {
            ServerPlayer target = admin.m_20194_().m_6846_().m_11259_(UUID.fromString(packet.getTargetUuid()));
            if (target != null) {
                refreshPlayerDisplayName(target);
            }
        }
    }

    /**
     * A null result from setAlternativeUsername means success; an online target's chat and tab
     * names are then recomputed through refreshPlayerDisplayName.
     */
    public static void handleAdminSetAltName(ServerPlayer admin, AdminSetAltNamePacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Server not ready."));
            return;
        }
        String err = auth.setAlternativeUsername(packet.getTargetUuid(), packet.getNewAltName());
        boolean ok = (err == null);
        String msg = ok ? "Alternative username updated." : (err != null ? err : "Failed to update.");
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminResultPacket(ok, msg));
        if (ok) {
            ServerPlayer target = admin.m_20194_().m_6846_().m_11259_(UUID.fromString(packet.getTargetUuid()));
            if (target != null) {
                refreshPlayerDisplayName(target);
            }
        }
    }

    /**
     * Acts only on the sender's own account, and changePasswordSelf receives the current password
     * along with the new one.
     */
    public static void handleChangePassword(ServerPlayer player, ChangePasswordPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ProfileUpdateResultPacket(false, "Server not ready."));
            return;
        }
        String err = auth.changePasswordSelf(player.m_142081_().toString(), packet.getCurrentPassword(), packet.getNewPassword());
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ProfileUpdateResultPacket(err == null, err != null ? err : "Password updated."));
    }

    /**
     * Same pattern as handleChangePassword: the sender's UUID, current password and new email go
     * to updateEmailSelf, and a null result means success.
     */
    public static void handleUpdateEmail(ServerPlayer player, UpdateEmailPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ProfileUpdateResultPacket(false, "Server not ready."));
            return;
        }
        String err = auth.updateEmailSelf(player.m_142081_().toString(), packet.getCurrentPassword(), packet.getNewEmail());
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ProfileUpdateResultPacket(err == null, err != null ? err : "Email updated."));
    }

    /**
     * Returns silently when the AuthService is missing or the sender is still pending, so deletion
     * requires a completed login. deleteAccount returns the removed account's email, which
     * receives a notification. f_8906_.m_9942_ is called afterwards even when no account was
     * removed.
     */
    public static void handleRequestDeleteAccount(ServerPlayer player, RequestDeleteAccountPacket packet) {
        if (player == null) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            return;
        }
        if (AuthState.isPending(player)) {
            return;
        }
        String uuid = player.m_142081_().toString();
        Optional<String> email = auth.deleteAccount(uuid);
        if (email.isPresent()) {
            String serverName = getServerName(player);
            EmailService.sendAccountDeletedNotification(email.get(), serverName);
        }
        player.f_8906_.m_9942_(new net.minecraft.network.chat.TextComponent("Your account has been removed. You may register again if you rejoin."));
    }

    /** Resolves the server MOTD for notification emails; may be null. */
    private static String getServerName(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return null;
        }
        try {
            // A blank MOTD yields null, otherwise the trimmed text; any Throwable from the lookup
            // also yields null, so callers must accept a missing server name.
            String motd = server.m_129916_();
            return (motd == null || motd.isBlank()) ? null : motd.trim();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Unlike handleRequestDeleteAccount, the target need not be online and is identified by the
     * packet's UUID string. An empty result from deleteAccount means nothing was removed, so no
     * email is sent and the admin gets a failure.
     */
    public static void handleAdminDeletePlayer(ServerPlayer admin, AdminDeletePlayerPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Server not ready."));
            return;
        }
        String targetUuid = packet.getTargetUuid();
        if (targetUuid == null || targetUuid.isBlank()) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Invalid player."));
            return;
        }
        Optional<String> email = auth.deleteAccount(targetUuid);
        if (email.isEmpty()) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Account not found or already deleted."));
            return;
        }
        String serverName = getServerName(admin);
        EmailService.sendAccountDeletedNotification(email.get(), serverName);
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new AdminResultPacket(true, "Account deleted. Notification email sent."));
    }

    /**
     * After approve succeeds, the account is read again to get its email and username; if that
     * read finds nothing, approval is still reported but no email is sent.
     */
    public static void handleAdminApprove(ServerPlayer admin, AdminApprovePacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Server not ready."));
            return;
        }
        String targetUuid = packet.getTargetUuid();
        if (targetUuid == null || targetUuid.isBlank()) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Invalid player."));
            return;
        }
        if (!auth.approve(targetUuid)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Account not found or approve failed."));
            return;
        }
        Optional<Account> acc = auth.getAccount(targetUuid);
        if (acc.isPresent()) {
            String serverName = getServerName(admin);
            EmailService.sendApprovalNotification(acc.get().getEmail(), acc.get().getUsername(), serverName);
        }
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new AdminResultPacket(true, "Player approved."));
    }

    /**
     * The username is read before deny so the ban entry can carry it, falling back to "Unknown".
     * The ban and the online-target step each run in their own try, so a failure in either is only
     * logged and the admin is still told the player was denied and banned.
     */
    public static void handleAdminDeny(ServerPlayer admin, AdminDenyPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Server not ready."));
            return;
        }
        String targetUuid = packet.getTargetUuid();
        if (targetUuid == null || targetUuid.isBlank()) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Invalid player."));
            return;
        }
        Optional<Account> acc = auth.getAccount(targetUuid);
        String username = acc.map(Account::getUsername).orElse("Unknown");
        if (!auth.deny(targetUuid)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Account not found or deny failed."));
            return;
        }
        try {
            UUID uuid = UUID.fromString(targetUuid);
            GameProfile profile = new GameProfile(uuid, username);
            UserBanListEntry entry = new UserBanListEntry(profile);
            admin.m_20194_().m_6846_().m_11295_().m_11381_(entry);
        } catch (Exception e) {
            DalviBex.LOGGER.warn("Admin deny: could not add to ban list: " + e.getMessage());
        }
        try {
            ServerPlayer target = admin.m_20194_().m_6846_().m_11259_(UUID.fromString(targetUuid));
            if (target != null) {
                // Only an online target is affected; the denial text is passed to
                // target.f_8906_.m_9942_.
                target.f_8906_.m_9942_(new net.minecraft.network.chat.TextComponent("Your account was denied."));
            }
        } catch (Exception e) {
            DalviBex.LOGGER.debug("Could not kick denied player (may be offline): " + e.getMessage());
        }
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new AdminResultPacket(true, "Player denied and banned."));
    }

    /**
     * A sender who fails the admin check gets no reply at all, unlike the save handlers, which
     * answer "Permission denied".
     */
    public static void handleRequestAdminTOS(ServerPlayer admin, RequestAdminTOSPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            return;
        }
        String content = DalviBexConfig.getTosFileContent();
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminTOSDataPacket(content));
    }

    /**
     * saveTosFileContent reports success as a boolean, which is passed to the admin as the result
     * together with a fixed message.
     */
    public static void handleAdminSaveTOS(ServerPlayer admin, AdminSaveTOSPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        boolean ok = DalviBexConfig.saveTosFileContent(packet.getContent());
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new AdminResultPacket(ok, ok ? "TOS saved." : "Failed to save TOS."));
    }

    /**
     * Same as handleRequestAdminTOS, but sends the raw config file text in an
     * AdminConfigDataPacket.
     */
    public static void handleRequestAdminConfig(ServerPlayer admin, RequestAdminConfigPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            return;
        }
        String content = DalviBexConfig.getConfigFileContent();
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new AdminConfigDataPacket(content));
    }

    /**
     * The content is written by saveConfigFileContent; the next onPlayerLoggedIn for a new player
     * reloads the config before using it.
     */
    public static void handleAdminSaveConfig(ServerPlayer admin, AdminSaveConfigPacket packet) {
        if (admin == null || !admin.m_20310_(2)) {
            DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
                new AdminResultPacket(false, "Permission denied"));
            return;
        }
        boolean ok = DalviBexConfig.saveConfigFileContent(packet.getContent());
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new AdminResultPacket(ok, ok ? "Config saved." : "Failed to save config."));
    }

    /**
     * When the account uses its alternative name as display name, set the chat display name
     * to that name with all whitespace removed.
     */
    @SubscribeEvent
    public void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_19853_.m_5776_()) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            return;
        }
        // When there is no account, or its flag is off, or the stored name is null or blank, the
        // event keeps its default name. Otherwise the name is trimmed, all inner whitespace is
        // removed, and the result replaces the chat name. Example: "  a b " becomes "ab".
        auth.getAccount(player.m_142081_().toString()).ifPresent(account -> {
            if (!account.isUseDiscordDisplayName()) {
                return;
            }
            String discord = account.getDiscord();
            if (discord == null) {
                return;
            }
            discord = discord.trim();
            if (discord.isEmpty()) {
                return;
            }
            discord = discord.replaceAll("\\s+", "");
            if (discord.isEmpty()) {
                return;
            }
            event.setDisplayname(new net.minecraft.network.chat.TextComponent(discord));
        });
    }

    /**
     * Same as {@link #onNameFormat}, but for the tab list name so the tab list matches the chosen name.
     */
    @SubscribeEvent
    public void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_19853_.m_5776_()) {
            return;
        }
        com.dalvibex.auth.AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            return;
        }
        // Mirrors onNameFormat step for step so the tab list and chat show the same name; any
        // change to the filtering rules must be made in both places.
        auth.getAccount(player.m_142081_().toString()).ifPresent(account -> {
            if (!account.isUseDiscordDisplayName()) {
                return;
            }
            String discord = account.getDiscord();
            if (discord == null) {
                return;
            }
            discord = discord.trim();
            if (discord.isEmpty()) {
                return;
            }
            discord = discord.replaceAll("\\s+", "");
            if (discord.isEmpty()) {
                return;
            }
            // The setter is spelled setDisplayName on TabListNameFormat but setDisplayname on
            // NameFormat, as the two Forge event classes name them.
            event.setDisplayName(new net.minecraft.network.chat.TextComponent(discord));
        });
    }
}
