/*
 * Defines the /dalvibex command tree and its handlers, which act on accounts through the
 * AuthService and database held by ServerData. Each handler checks its source and services first
 * and returns 0 when a check fails, most also sending an error to the source, and returns 1 on
 * success. The info and admin handlers build packets from account data and send them only to the
 * calling player over DalviBexPackets.CHANNEL. Approve and deny resolve a typed username to an
 * account and change its state by stored UUID; approve then emails the player, while deny also
 * bans that UUID and notifies the player if found. setAlt stores a display name and refreshes it.
 */
package com.dalvibex.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dalvibex.DalviBexEvents;
import com.dalvibex.ServerData;
import com.dalvibex.auth.AuthService;
import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.db.Account;
import com.dalvibex.db.AccountWithLastLogin;
import com.dalvibex.email.EmailService;
import com.dalvibex.geo.GeoService;
import com.dalvibex.network.AdminListPacket;
import com.dalvibex.network.OpenPlayerInfoScreenPacket;
import com.dalvibex.network.DalviBexPackets;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

@OnlyIn(Dist.DEDICATED_SERVER)
public class DalviBexCommand {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Root of /dalvibex. Only admin, approve and deny are gated by permission level 2; info
        // and setAlt are open to any source, and their handlers reject sources that are not
        // players.
        dispatcher.register(Commands.m_82127_("dalvibex")
                .then(Commands.m_82127_("admin")
                        .requires(cs -> cs.m_6761_(2))
                        .executes(DalviBexCommand::runAdmin))
                .then(Commands.m_82127_("approve")
                        .requires(cs -> cs.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(DalviBexCommand::runApprove)))
                .then(Commands.m_82127_("deny")
                        .requires(cs -> cs.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(DalviBexCommand::runDeny)))
                .then(Commands.m_82127_("info").executes(DalviBexCommand::runInfo))
                .then(Commands.m_82127_("setAlt")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(DalviBexCommand::runSetAlt))));
    }

    /** /dalvibex info — as a player, open the DalviBex info screen (username, masked email, alt name). */
    private static int runInfo(CommandContext<CommandSourceStack> ctx) {
        // The source's m_81373_() value must be a ServerPlayer; the pattern variable binds it as
        // the packet target used below.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) {
            ctx.getSource().m_81352_(new TextComponent("Only players can use this command."));
            return 0;
        }
        // getAuthService() can return null, and this guard turns that into a "Server not ready."
        // error instead of a NullPointerException later.
        AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            ctx.getSource().m_81352_(new TextComponent("Server not ready."));
            return 0;
        }
        // The account key passed here is the string form of the player's m_142081_() value.
        Optional<Account> accountOpt = auth.getAccount(player.m_142081_().toString());
        if (accountOpt.isEmpty()) {
            ctx.getSource().m_81352_(new TextComponent("You are not registered. Register first by joining the server."));
            return 0;
        }
        Account acc = accountOpt.get();
        String maskedEmail = maskEmail(acc.getEmail());
        // The alt name is read from getDiscord(); null and empty both become an empty string, so
        // the packet never carries null in that slot.
        String altName = acc.getDiscord() != null && !acc.getDiscord().isEmpty() ? acc.getDiscord() : "";
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenPlayerInfoScreenPacket(acc.getUsername(), maskedEmail, altName));
        return 1;
    }

    /** Masks email so only the first char of the local part and the domain are visible: u***@example.com */
    private static String maskEmail(String email) {
        if (email == null || email.isEmpty()) {
            return "-";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return "***";
        }
        String local = email.substring(0, at);
        String domain = email.substring(at);
        if (local.length() <= 1) {
            return "****" + domain;
        }
        return local.charAt(0) + "***" + domain;
    }

    /**
     * Sources that are not players and a missing database both end with 0 and no message.
     * Otherwise the list from getAccountsWithLastLogin() is packed into one AdminListPacket with
     * the current approval and geo flags, so the client gets the state as of this call.
     */
    private static int runAdmin(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        if (ServerData.getDatabase() == null) {
            return 0;
        }
        List<AccountWithLastLogin> list = ServerData.getDatabase().getAccountsWithLastLogin();
        // banList stays null when m_20194_() is null, and AdminListPacket.from receives that null
        // as is.
        UserBanList banList = null;
        if (player.m_20194_() != null) {
            banList = player.m_20194_().m_6846_().m_11295_();
        }

        boolean requireApproval = DalviBexConfig.isRequireApproval();
        boolean geoEnabled = GeoService.isGeoEnabled();
        AdminListPacket packet = AdminListPacket.from(list, banList, DalviBexConfig::formatLastLoginForDisplay, requireApproval, geoEnabled);
        DalviBexPackets.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        return 1;
    }

    /**
     * The email and the success message follow only a true result from auth.approve. The name is
     * trimmed before the empty check.
     */
    private static int runApprove(CommandContext<CommandSourceStack> ctx) {
        AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            ctx.getSource().m_81352_(new TextComponent("Server not ready."));
            return 0;
        }
        String username = StringArgumentType.getString(ctx, "player").trim();
        if (username.isEmpty()) {
            ctx.getSource().m_81352_(new TextComponent("Player name cannot be empty."));
            return 0;
        }
        Optional<Account> accountOpt = auth.getAccountByUsername(username);
        if (accountOpt.isEmpty()) {
            ctx.getSource().m_81352_(new TextComponent("No DalviBex account found for '" + username + "'."));
            return 0;
        }
        String uuid = accountOpt.get().getUuid();
        if (!auth.approve(uuid)) {
            ctx.getSource().m_81352_(new TextComponent("Approve failed."));
            return 0;
        }
        String serverName = getServerNameFromSource(ctx.getSource());
        EmailService.sendApprovalNotification(accountOpt.get().getEmail(), accountOpt.get().getUsername(), serverName);
        ctx.getSource().m_81354_(new TextComponent("Approved " + username + "."), true);
        return 1;
    }

    /**
     * Uses the same lookup and checks as runApprove. A successful auth.deny is followed by two
     * separate try blocks: one hands a UserBanListEntry for the stored UUID to the server's
     * UserBanList via m_11381_, the other looks the player up by UUID and, if found, passes them
     * the denial text. A failure in either block does not undo the deny, and the command still
     * reports success.
     */
    private static int runDeny(CommandContext<CommandSourceStack> ctx) {
        AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            ctx.getSource().m_81352_(new TextComponent("Server not ready."));
            return 0;
        }
        String username = StringArgumentType.getString(ctx, "player").trim();
        if (username.isEmpty()) {
            ctx.getSource().m_81352_(new TextComponent("Player name cannot be empty."));
            return 0;
        }
        Optional<Account> accountOpt = auth.getAccountByUsername(username);
        if (accountOpt.isEmpty()) {
            ctx.getSource().m_81352_(new TextComponent("No DalviBex account found for '" + username + "'."));
            return 0;
        }
        String uuid = accountOpt.get().getUuid();
        if (!auth.deny(uuid)) {
            ctx.getSource().m_81352_(new TextComponent("Deny failed."));
            return 0;
        }
        MinecraftServer server = ctx.getSource().m_81377_();
        if (server != null) {
            try {
                // UUID.fromString throws IllegalArgumentException when the stored string is not a
                // UUID; the catch reports that to the source without ending the command.
                UUID playerUuid = UUID.fromString(uuid);
                // The profile carries the trimmed name as typed, not the account's stored
                // username.
                GameProfile profile = new GameProfile(playerUuid, username);
                UserBanListEntry entry = new UserBanListEntry(profile);
                server.m_6846_().m_11295_().m_11381_(entry);
            } catch (Exception e) {
                ctx.getSource().m_81352_(new TextComponent("Added to ban list failed: " + e.getMessage()));
            }

            try {
                // Exceptions here are swallowed, so a failed lookup or message never blocks the
                // success reply below.
                ServerPlayer target = server.m_6846_().m_11259_(UUID.fromString(uuid));
                if (target != null) {
                    target.f_8906_.m_9942_(new TextComponent("Your account was denied."));
                }
            } catch (Exception ignored) {
            }
        }
        ctx.getSource().m_81354_(new TextComponent("Denied and banned " + username + "."), true);
        return 1;
    }

    /** Best-effort server name from command source (e.g. MOTD) for approval email. */
    private static String getServerNameFromSource(CommandSourceStack source) {
        // Returns null when there is no server, when m_129916_() gives null or blank text, or when
        // it throws anything, since Throwable is caught; otherwise it returns the trimmed text.
        MinecraftServer server = source.m_81377_();
        if (server == null) {
            return null;
        }
        try {
            String motd = server.m_129916_();
            return motd != null && !motd.isBlank() ? motd.trim() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** /dalvibex setAlt <name> — set or clear the player's alternative username (display name). */
    private static int runSetAlt(CommandContext<CommandSourceStack> ctx) {
        // The greedy "name" argument takes the rest of the line, spaces included.
        // setAlternativeUsername signals success with null and failure with an error text, which
        // is shown as is; the display name is refreshed only after success.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) {
            ctx.getSource().m_81352_(new TextComponent("Only players can set their alternative username."));
            return 0;
        }
        AuthService auth = ServerData.getAuthService();
        if (auth == null) {
            ctx.getSource().m_81352_(new TextComponent("Server not ready."));
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        String err = auth.setAlternativeUsername(player.m_142081_().toString(), name);
        if (err != null) {
            ctx.getSource().m_81352_(new TextComponent(err));
            return 0;
        }
        DalviBexEvents.refreshPlayerDisplayName(player);
        // The reply says "cleared" when the name trims to empty and "set" otherwise.
        ctx.getSource().m_81354_(new TextComponent(
                name == null || name.trim().isEmpty() ? "Alternative username cleared." : "Alternative username set."),
                true);
        return 1;
    }
}
