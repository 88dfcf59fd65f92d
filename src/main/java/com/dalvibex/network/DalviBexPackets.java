/*
 * Builds the mod's single channel and binds 32 message classes to it, each with its own encode,
 * decode and handle methods. The channel is created when the class is first loaded. register()
 * must then run once on each side before any message is sent. Direction is not part of
 * registration: each handle method checks its own reception side, so the same list serves
 * client-bound and server-bound messages.
 */
package com.dalvibex.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers DalviBex network channel and packets.
 * Client GUI is isolated in com.dalvibex.client and only loaded from client packet handlers.
 */
public class DalviBexPackets {
	/**
	 * Version string this side advertises. The two predicates below accept a remote side only when
	 * it reports exactly this string, so changing it makes installs with the old value refuse the
	 * channel.
	 */
	private static final String PROTOCOL = "1";

	/**
	 * The channel is named dalvibex:main. The first lambda supplies the local version, and the
	 * next two decide which remote versions the client and the server accept.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("dalvibex", "main"),
		() -> PROTOCOL,
		version -> PROTOCOL.equals(version),
		version -> PROTOCOL.equals(version)
	);

	/**
	 * Next discriminator to hand out. It starts at 0 and is never reset, so every id depends only
	 * on the order of calls in register().
	 */
	private static int id = 0;

	/**
	 * Assigns ids by position: OpenTOSScreenPacket gets 0, ChangePasswordPacket 29 and
	 * ProfileUpdateResultPacket 31. Both ends identify a message by its id, so inserting, removing
	 * or reordering a line shifts every later id. Client and server must therefore run the same
	 * list, and appending new messages at the end keeps existing ids stable. A second call would
	 * keep counting from 32.
	 */
	public static void register() {
		// Server-to-client and client-to-server messages share one id space here; their direction
		// only matters inside each handle method.
		CHANNEL.registerMessage(id++, OpenTOSScreenPacket.class, OpenTOSScreenPacket::encode, OpenTOSScreenPacket::decode, OpenTOSScreenPacket::handle);
		CHANNEL.registerMessage(id++, OpenRegistrationScreenPacket.class, OpenRegistrationScreenPacket::encode, OpenRegistrationScreenPacket::decode, OpenRegistrationScreenPacket::handle);
		CHANNEL.registerMessage(id++, OpenLoginScreenPacket.class, OpenLoginScreenPacket::encode, OpenLoginScreenPacket::decode, OpenLoginScreenPacket::handle);
		CHANNEL.registerMessage(id++, RegistrationResultPacket.class, RegistrationResultPacket::encode, RegistrationResultPacket::decode, RegistrationResultPacket::handle);
		CHANNEL.registerMessage(id++, LoginResultPacket.class, LoginResultPacket::encode, LoginResultPacket::decode, LoginResultPacket::handle);
		CHANNEL.registerMessage(id++, SubmitRegistrationPacket.class, SubmitRegistrationPacket::encode, SubmitRegistrationPacket::decode, SubmitRegistrationPacket::handle);
		CHANNEL.registerMessage(id++, SubmitLoginPacket.class, SubmitLoginPacket::encode, SubmitLoginPacket::decode, SubmitLoginPacket::handle);
		CHANNEL.registerMessage(id++, RequestPasswordResetPacket.class, RequestPasswordResetPacket::encode, RequestPasswordResetPacket::decode, RequestPasswordResetPacket::handle);
		CHANNEL.registerMessage(id++, PasswordResetResultPacket.class, PasswordResetResultPacket::encode, PasswordResetResultPacket::decode, PasswordResetResultPacket::handle);
		CHANNEL.registerMessage(id++, SubmitResetCodePacket.class, SubmitResetCodePacket::encode, SubmitResetCodePacket::decode, SubmitResetCodePacket::handle);
		CHANNEL.registerMessage(id++, ResetCodeResultPacket.class, ResetCodeResultPacket::encode, ResetCodeResultPacket::decode, ResetCodeResultPacket::handle);
		CHANNEL.registerMessage(id++, AdminListPacket.class, AdminListPacket::encode, AdminListPacket::decode, AdminListPacket::handle);
		CHANNEL.registerMessage(id++, AdminBanPacket.class, AdminBanPacket::encode, AdminBanPacket::decode, AdminBanPacket::handle);
		CHANNEL.registerMessage(id++, AdminUnbanPacket.class, AdminUnbanPacket::encode, AdminUnbanPacket::decode, AdminUnbanPacket::handle);
		CHANNEL.registerMessage(id++, AdminSetPasswordPacket.class, AdminSetPasswordPacket::encode, AdminSetPasswordPacket::decode, AdminSetPasswordPacket::handle);
		CHANNEL.registerMessage(id++, AdminSetUseDiscordPacket.class, AdminSetUseDiscordPacket::encode, AdminSetUseDiscordPacket::decode, AdminSetUseDiscordPacket::handle);
		CHANNEL.registerMessage(id++, AdminSetAltNamePacket.class, AdminSetAltNamePacket::encode, AdminSetAltNamePacket::decode, AdminSetAltNamePacket::handle);
		CHANNEL.registerMessage(id++, RequestAdminTOSPacket.class, RequestAdminTOSPacket::encode, RequestAdminTOSPacket::decode, RequestAdminTOSPacket::handle);
		CHANNEL.registerMessage(id++, AdminTOSDataPacket.class, AdminTOSDataPacket::encode, AdminTOSDataPacket::decode, AdminTOSDataPacket::handle);
		CHANNEL.registerMessage(id++, AdminSaveTOSPacket.class, AdminSaveTOSPacket::encode, AdminSaveTOSPacket::decode, AdminSaveTOSPacket::handle);
		CHANNEL.registerMessage(id++, RequestAdminConfigPacket.class, RequestAdminConfigPacket::encode, RequestAdminConfigPacket::decode, RequestAdminConfigPacket::handle);
		CHANNEL.registerMessage(id++, AdminConfigDataPacket.class, AdminConfigDataPacket::encode, AdminConfigDataPacket::decode, AdminConfigDataPacket::handle);
		CHANNEL.registerMessage(id++, AdminSaveConfigPacket.class, AdminSaveConfigPacket::encode, AdminSaveConfigPacket::decode, AdminSaveConfigPacket::handle);
		CHANNEL.registerMessage(id++, AdminResultPacket.class, AdminResultPacket::encode, AdminResultPacket::decode, AdminResultPacket::handle);
		CHANNEL.registerMessage(id++, RequestDeleteAccountPacket.class, RequestDeleteAccountPacket::encode, RequestDeleteAccountPacket::decode, RequestDeleteAccountPacket::handle);
		CHANNEL.registerMessage(id++, AdminDeletePlayerPacket.class, AdminDeletePlayerPacket::encode, AdminDeletePlayerPacket::decode, AdminDeletePlayerPacket::handle);
		CHANNEL.registerMessage(id++, AdminApprovePacket.class, AdminApprovePacket::encode, AdminApprovePacket::decode, AdminApprovePacket::handle);
		CHANNEL.registerMessage(id++, AdminDenyPacket.class, AdminDenyPacket::encode, AdminDenyPacket::decode, AdminDenyPacket::handle);
		CHANNEL.registerMessage(id++, OpenPlayerInfoScreenPacket.class, OpenPlayerInfoScreenPacket::encode, OpenPlayerInfoScreenPacket::decode, OpenPlayerInfoScreenPacket::handle);
		CHANNEL.registerMessage(id++, ChangePasswordPacket.class, ChangePasswordPacket::encode, ChangePasswordPacket::decode, ChangePasswordPacket::handle);
		CHANNEL.registerMessage(id++, UpdateEmailPacket.class, UpdateEmailPacket::encode, UpdateEmailPacket::decode, UpdateEmailPacket::handle);
		CHANNEL.registerMessage(id++, ProfileUpdateResultPacket.class, ProfileUpdateResultPacket::encode, ProfileUpdateResultPacket::decode, ProfileUpdateResultPacket::handle);
	}
}
