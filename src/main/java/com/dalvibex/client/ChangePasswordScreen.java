/*
 * Collects the current password and a new one typed twice, checks them locally, and sends a
 * ChangePasswordPacket to the server. One status line is kept in message: submit sets it first,
 * and onResult replaces it when ClientPacketHandler passes back the server's answer while this
 * screen is open. Back and closing both return to the screen given at construction.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.ChangePasswordPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/**
 * Screen for changing account password.
 */
public class ChangePasswordScreen extends Screen {

    /**
     * Screen restored by Back and on close; it may be null.
     */
    private final Screen parent;
    private EditBox currentPasswordEdit;
    private EditBox newPasswordEdit;
    private EditBox confirmPasswordEdit;
    private String message = "";
    /**
     * Colour of message: green when true, red when false.
     */
    private boolean messageSuccess;

    public ChangePasswordScreen(Screen parent) {
        super(new TextComponent("Change password"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The fields form a 220-wide column centred on the screen, with rows 28 apart from y 60.
        // At width 400, left is 200 - 110 = 90.
        int centerX = this.f_96543_ / 2;
        int w = 220;
        int left = centerX - w / 2;
        int y = 60;

        // Init runs again on a resize; typed values are carried over.
        String current = currentPasswordEdit != null ? currentPasswordEdit.m_94155_() : "";
        String newPassword = newPasswordEdit != null ? newPasswordEdit.m_94155_() : "";
        String confirm = confirmPasswordEdit != null ? confirmPasswordEdit.m_94155_() : "";
        currentPasswordEdit = new EditBox(this.f_96547_, left, y, w, 20, new TextComponent("Current"));
        currentPasswordEdit.m_94167_("Current password");
        currentPasswordEdit.m_94199_(256);
        currentPasswordEdit.m_94144_(current);
        this.m_142416_(currentPasswordEdit);
        y += 28;

        newPasswordEdit = new EditBox(this.f_96547_, left, y, w, 20, new TextComponent("New"));
        newPasswordEdit.m_94167_("New password");
        newPasswordEdit.m_94199_(256);
        newPasswordEdit.m_94144_(newPassword);
        this.m_142416_(newPasswordEdit);
        y += 28;

        confirmPasswordEdit = new EditBox(this.f_96547_, left, y, w, 20, new TextComponent("Confirm"));
        confirmPasswordEdit.m_94167_("Confirm new password");
        confirmPasswordEdit.m_94199_(256);
        confirmPasswordEdit.m_94144_(confirm);
        this.m_142416_(confirmPasswordEdit);
        // The larger step of 32 leaves a gap before the submit button, which lands at y 148.
        y += 32;

        this.m_142416_(new Button(left, y, w, 20, new TextComponent("Change password"), b -> submit()));

        this.m_142416_(new Button(centerX - 50, this.f_96544_ - 26, 100, 20, new TextComponent("Back"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(parent);
            }
        }));
    }

    /**
     * Checks run in order and stop at the first failure: an empty current password, then a new
     * password under 4 characters, then a mismatch. A new password of abc fails on length before
     * the confirmation is compared. Nothing is trimmed.
     */
    private void submit() {
        String current = currentPasswordEdit.m_94155_() != null ? currentPasswordEdit.m_94155_() : "";
        String newPw = newPasswordEdit.m_94155_() != null ? newPasswordEdit.m_94155_() : "";
        String confirm = confirmPasswordEdit.m_94155_() != null ? confirmPasswordEdit.m_94155_() : "";
        if (current.isEmpty()) {
            message = "Enter your current password.";
            messageSuccess = false;
            return;
        }
        if (newPw.length() < 4) {
            message = "New password must be 4+ characters.";
            messageSuccess = false;
            return;
        }
        if (!newPw.equals(confirm)) {
            message = "New password and confirm do not match.";
            messageSuccess = false;
            return;
        }
        // The packet goes out only after every check passes. Updating... is drawn in green before
        // any result arrives.
        DalviBexPackets.CHANNEL.sendToServer(new ChangePasswordPacket(current, newPw));
        message = "Updating...";
        messageSuccess = true;
    }

    /**
     * A null message becomes empty, and render then draws no status line.
     */
    public void onResult(boolean success, String msg) {
        this.message = msg != null ? msg : "";
        this.messageSuccess = success;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        if (!message.isEmpty()) {
            this.m_93208_(poseStack, this.f_96547_, message, this.f_96543_ / 2, this.f_96544_ - 50, messageSuccess ? 0x66FF66 : 0xFF6666);
        }
    }

    @Override
    public void m_7379_() {
        // Without a parent this override does nothing, so the screen stays open.
        if (this.f_96541_ != null && parent != null) {
            this.f_96541_.m_91152_(parent);
        }
    }
}
