/*
 * Collects the current password and a new email address, sends them to the server in an
 * UpdateEmailPacket, and shows a coloured status line. submit sets the line to "Updating..." after
 * sending, and onResult later replaces it with the reply text. The Back button and m_7379_ both
 * return to parent.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.UpdateEmailPacket;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/**
 * Screen to update player's email. Requires current password.
 */
public class UpdateEmailScreen extends Screen {
    private final Screen parent;
    private EditBox passwordEdit;
    private EditBox newEmailEdit;
    /**
     * When this is empty, no status line is drawn; submit and onResult set it.
     */
    private String message = "";
    /**
     * This picks the status colour, green when true and red when false. It is also true while a
     * request is pending.
     */
    private boolean messageSuccess;

    public UpdateEmailScreen(Screen parent) {
        super(new TextComponent("Update email"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int fieldWidth = 220;
        int fieldLeft = centerX - fieldWidth / 2;
        int y = 60;

        // Init runs again on a resize; typed values are carried over.
        String password = passwordEdit != null ? passwordEdit.m_94155_() : "";
        String email = newEmailEdit != null ? newEmailEdit.m_94155_() : "";
        passwordEdit = new EditBox(this.f_96547_, fieldLeft, y, fieldWidth, 20, new TextComponent("Password"));
        passwordEdit.m_94167_("Current password");
        // Both fields accept up to 256 characters.
        passwordEdit.m_94199_(256);
        passwordEdit.m_94144_(password);
        this.m_142416_(passwordEdit);
        y += 28;

        newEmailEdit = new EditBox(this.f_96547_, fieldLeft, y, fieldWidth, 20, new TextComponent("Email"));
        newEmailEdit.m_94167_("New email address");
        newEmailEdit.m_94199_(256);
        newEmailEdit.m_94144_(email);
        this.m_142416_(newEmailEdit);
        y += 32;

        this.m_142416_(new Button(fieldLeft, y, fieldWidth, 20, new TextComponent("Update email"), (b) -> submit()));
        this.m_142416_(new Button(centerX - 50, this.f_96544_ - 26, 100, 20, new TextComponent("Back"), (b) -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parent);
        }));
    }

    private void submit() {
        // Null values become empty strings so the checks below never see null.
        String password = passwordEdit.m_94155_() != null ? passwordEdit.m_94155_() : "";
        String email = newEmailEdit.m_94155_() != null ? newEmailEdit.m_94155_() : "";
        // The password check uses isEmpty, so a password of spaces passes, while the email must
        // contain non-whitespace.
        if (password.isEmpty()) {
            message = "Enter your current password.";
            messageSuccess = false;
            return;
        }
        if (email.isBlank()) {
            message = "Enter a new email address.";
            messageSuccess = false;
            return;
        }
        // Only the email is trimmed; the password is sent exactly as typed.
        DalviBexPackets.CHANNEL.sendToServer(new UpdateEmailPacket(password, email.trim()));
        message = "Updating...";
        messageSuccess = true;
    }

    /**
     * A null message clears the status line.
     */
    public void onResult(boolean success, String msg) {
        this.message = msg != null ? msg : "";
        this.messageSuccess = success;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        // The title and status are drawn after the super call, so they appear on top of whatever
        // it draws.
        m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        if (!message.isEmpty()) {
            m_93208_(poseStack, this.f_96547_, message, this.f_96543_ / 2, this.f_96544_ - 50, messageSuccess ? 0x66FF66 : 0xFF6666);
        }
    }

    @Override
    public void m_7379_() {
        // If parent is null, nothing happens and this screen stays open.
        if (this.f_96541_ != null && parent != null) this.f_96541_.m_91152_(parent);
    }
}
