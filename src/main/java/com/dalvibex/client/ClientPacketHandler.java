/*
 * Static entry points for packets from the server, each doing one of two things. Some build a new
 * screen from the packet's fields and make it current. The others pass a success flag and message
 * to the screen already open, but only when it has the expected type; otherwise the result is
 * dropped. The admin handlers pass the open AdminScreen along, so editors and detail screens can
 * return to it.
 */
package com.dalvibex.client;

import com.dalvibex.network.AdminConfigDataPacket;
import com.dalvibex.network.AdminListPacket;
import com.dalvibex.network.AdminResultPacket;
import com.dalvibex.network.AdminTOSDataPacket;
import com.dalvibex.network.LoginResultPacket;
import com.dalvibex.network.OpenLoginScreenPacket;
import com.dalvibex.network.OpenPlayerInfoScreenPacket;
import com.dalvibex.network.OpenRegistrationScreenPacket;
import com.dalvibex.network.OpenTOSScreenPacket;
import com.dalvibex.network.PasswordResetResultPacket;
import com.dalvibex.network.ProfileUpdateResultPacket;
import com.dalvibex.network.RegistrationResultPacket;
import com.dalvibex.network.ResetCodeResultPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Client-side handlers for packets sent by the server: open screens or pass results to the current screen.
 */
public final class ClientPacketHandler {

    /**
     * Only static methods, so no instance is made.
     */
    private ClientPacketHandler() {}

    public static void openTOS(OpenTOSScreenPacket msg) {
        Minecraft.m_91087_().m_91152_(new TOSScreen(msg.getMinAge(), msg.getTosText()));
    }

    public static void openLogin(OpenLoginScreenPacket msg) {
        // The logo bytes may be empty. LoginScreen treats empty bytes like none and falls back to
        // a file or the bundled texture.
        Minecraft.m_91087_().m_91152_(new LoginScreen(msg.getLoginLogoPath(), msg.getLogoPngBytes()));
    }

    public static void openRegistration(OpenRegistrationScreenPacket msg) {
        // Nothing from the packet is used; a blank registration screen opens each time.
        Minecraft.m_91087_().m_91152_(new RegistrationScreen());
    }

    public static void openPlayerInfo(OpenPlayerInfoScreenPacket msg) {
        Minecraft.m_91087_().m_91152_(new PlayerInfoScreen(msg.getUsername(), msg.getMaskedEmail(), msg.getAltName()));
    }

    /**
     * One result packet serves both the password and email screens, and whichever of them is open
     * receives it.
     */
    public static void onProfileUpdateResult(ProfileUpdateResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ChangePasswordScreen cs) {
            cs.onResult(msg.isSuccess(), msg.getMessage());
        } else if (mc.f_91080_ instanceof UpdateEmailScreen us) {
            us.onResult(msg.isSuccess(), msg.getMessage());
        }
    }

    public static void onRegistrationResult(RegistrationResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof RegistrationScreen reg) {
            reg.onResult(msg.isSuccess(), msg.getMessage());
        }
    }

    public static void onLoginResult(LoginResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof LoginScreen login) {
            login.onResult(msg.isSuccess(), msg.getMessage());
        }
    }

    public static void onPasswordResetResult(PasswordResetResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ForgotPasswordScreen fps) {
            fps.onResult(msg.isSuccess(), msg.getMessage());
        }
    }

    public static void onResetCodeResult(ResetCodeResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ResetPasswordScreen rps) {
            rps.onResult(msg.isSuccess(), msg.getMessage());
        }
    }

    public static void openAdminList(AdminListPacket msg) {
        Minecraft.m_91087_().m_91152_(new AdminScreen(msg.getEntries(), msg.isRequireApproval(), msg.isGeoEnabled()));
    }

    /**
     * The terms and settings texts open their editor over the admin list that asked for them.
     */
    public static void onAdminTOSData(AdminTOSDataPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof AdminScreen admin) {
            // The editor gets the list screen as its parent. The third argument is false here and
            // true for the settings editor; otherwise the two differ only in title and content.
            mc.m_91152_(new AdminEditorScreen("Edit Terms of Service", msg.getContent(), false, admin));
        }
    }

    public static void onAdminConfigData(AdminConfigDataPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof AdminScreen admin) {
            mc.m_91152_(new AdminEditorScreen("Edit settings", msg.getContent(), true, admin));
        }
    }

    /**
     * When a player detail screen is open, the client first returns to that screen's parent and
     * then reports the result, so the message shows on the admin list. If that parent is not an
     * AdminScreen, the switch still happens but the result is dropped.
     */
    public static void onAdminResult(AdminResultPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof PlayerDetailScreen detail) {
            Screen parent = detail.getParent();
            mc.m_91152_(parent);
            if (parent instanceof AdminScreen admin) {
                admin.onSaveResult(msg.isSuccess(), msg.getMessage());
            }
        } else if (mc.f_91080_ instanceof AdminScreen admin) {
            admin.onSaveResult(msg.isSuccess(), msg.getMessage());
        }
    }
}
