/*
 * Lets an admin type a new password for one player, identified by the UUID given at construction,
 * and send it to the server. The widget-building method lays out a password box with Confirm and
 * Cancel beneath it. Confirm sends an AdminSetPasswordPacket only when the text has at least four
 * characters, then returns to the parent screen. Cancel and the close override return to the
 * parent without sending anything.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.AdminSetPasswordPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/** Password reset: single new-password field and Confirm. Admin-only. */
public class AdminResetPasswordScreen extends Screen {
    /**
     * Sent with the new password so the server knows whose password to replace; the username is
     * used only in the title.
     */
    private final String targetUuid;
    private final String targetUsername;
    /**
     * Screen shown again after Confirm, Cancel or closing.
     */
    private final Screen parent;

    private EditBox passwordBox;

    public AdminResetPasswordScreen(String targetUuid, String targetUsername, Screen parent) {
        super(new TextComponent("Reset password: " + (targetUsername != null ? targetUsername : "?")));
        this.targetUuid = targetUuid;
        this.targetUsername = targetUsername;
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Layout example: on a 400-px-wide screen the 200-px box starts at x = 100, and the two
        // 98-px buttons sit 28 px below it, with a 4-px gap between them.
        int w = 200;
        int x = (this.f_96543_ - w) / 2;
        int y = this.f_96544_ / 2 - 30;
        // Init runs again on a resize; the typed password is carried over.
        String password = passwordBox != null ? passwordBox.m_94155_() : "";
        passwordBox = new EditBox(this.f_96547_, x, y, w, 20, new TextComponent("New password"));
        passwordBox.m_94199_(128);
        passwordBox.m_94144_(password);
        this.m_142416_(passwordBox);
        this.m_94718_(passwordBox);
        this.m_142416_(new Button(x, y + 28, 98, 20, new TextComponent("Confirm"), b -> confirm()));
        this.m_142416_(new Button(x + 102, y + 28, 98, 20, new TextComponent("Cancel"), b -> this.m_7379_()));
    }

    /**
     * Text shorter than four characters is silently ignored, as the hint under the title states,
     * so a two-character entry leaves the screen open with no message.
     */
    private void confirm() {
        String pwd = passwordBox.m_94155_();
        if (pwd == null || pwd.length() < 4) return;
        DalviBexPackets.CHANNEL.sendToServer(new AdminSetPasswordPacket(targetUuid, pwd));
        // Returns to the parent right after sending, without waiting for any reply from the
        // server.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        // The title is drawn 50 px above the vertical centre and the hint 38 px above it, so both
        // sit over the box, which starts 30 px above the centre.
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 50, 0xFFFFFF);
        this.m_93208_(poseStack, this.f_96547_, "New password (4+ chars)", this.f_96543_ / 2, this.f_96544_ / 2 - 38, 0xA0A0A0);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
