/*
 * Shows the player's own profile: username, masked email and alternative name, all given to the
 * constructor and never refetched. m_7856_ adds either the Change password, Update email and
 * Delete my account buttons, or the Cancel and confirm buttons once delete was requested, plus
 * Close in both cases. m_6305_ shows the profile lines or the deletion warning, based on the same
 * showDeleteConfirm flag. Confirming sends RequestDeleteAccountPacket and passes null to m_91152_.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.RequestDeleteAccountPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/**
 * Player info (my profile) screen: view own username/email (masked) and alternative name.
 * Buttons: Change password, Update email, Delete my account (with confirmation), Close.
 */
public class PlayerInfoScreen extends Screen {

    private final String username;
    private final String maskedEmail;
    private final String altName;
    private boolean showDeleteConfirm;

    public PlayerInfoScreen(String username, String maskedEmail, String altName) {
        super(new TextComponent("Your profile"));
        // Null arguments become "", so the string concatenations in m_6305_ never print "null".
        this.username = username != null ? username : "";
        this.maskedEmail = maskedEmail != null ? maskedEmail : "";
        this.altName = altName != null ? altName : "";
        this.showDeleteConfirm = false;
    }

    @Override
    protected void m_7856_() {
        int centerX = f_96543_ / 2;
        int btnWidth = 200;
        int btnLeft = centerX - btnWidth / 2;

        if (!showDeleteConfirm) {
            // The three main buttons stack upward 24 px apart: f_96544_ - 80, -104 and -128, clear
            // of Close at f_96544_ - 26.
            int btnY = f_96544_ - 80;
            m_142416_(new Button(btnLeft, btnY, btnWidth, 20, new TextComponent("Change password"), b -> openChangePassword()));
            btnY -= 24;
            m_142416_(new Button(btnLeft, btnY, btnWidth, 20, new TextComponent("Update email"), b -> openUpdateEmail()));
            btnY -= 24;
            m_142416_(new Button(btnLeft, btnY, btnWidth, 20, new TextComponent("Delete my account"), b -> showDeleteConfirm()));
        } else {
            // In confirm mode the buttons sit near the vertical middle, below the warning drawn at
            // f_96544_ / 2 - 50.
            m_142416_(new Button(btnLeft, f_96544_ / 2 - 20, btnWidth, 20, new TextComponent("Cancel"), b -> cancelDeleteConfirm()));
            m_142416_(new Button(btnLeft, f_96544_ / 2 + 10, btnWidth, 20, new TextComponent("Yes, delete my account"), b -> confirmDelete()));
        }
        // Close is added in both modes, so the confirm view can also be left without cancelling.
        m_142416_(new Button(centerX - 50, f_96544_ - 26, 100, 20, new TextComponent("Close"), b -> m_7379_()));
    }

    private void openChangePassword() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(new ChangePasswordScreen(this));
        }
    }

    private void openUpdateEmail() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(new UpdateEmailScreen(this));
        }
    }

    private void showDeleteConfirm() {
        // The flag must be set before m_7856_ runs, since m_7856_ chooses the buttons from it.
        showDeleteConfirm = true;
        m_169413_();
        m_7856_();
    }

    private void cancelDeleteConfirm() {
        showDeleteConfirm = false;
        m_169413_();
        m_7856_();
    }

    private void confirmDelete() {
        // The packet carries no account data. Null is then passed to m_91152_ without waiting for
        // a reply from the server.
        DalviBexPackets.CHANNEL.sendToServer(new RequestDeleteAccountPacket());
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        m_93215_(poseStack, f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);

        if (showDeleteConfirm) {
            // The profile lines are not drawn in this mode, so only the warning and the buttons
            // remain.
            m_93208_(poseStack, f_96547_, "Are you sure? Your account will be removed and you will be disconnected.", f_96543_ / 2, f_96544_ / 2 - 50, 0xFF6666);
        } else {
            int y = 40;
            int lineHeight = 16;
            m_93208_(poseStack, f_96547_, "Username: " + username, f_96543_ / 2, y, 0xCCCCCC);
            y += lineHeight;
            m_93208_(poseStack, f_96547_, "Email: " + maskedEmail, f_96543_ / 2, y, 0xCCCCCC);
            y += lineHeight;
            // An empty alternative name, including one that was null, is shown as "-".
            m_93208_(poseStack, f_96547_, "Alternative name: " + (altName.isEmpty() ? "-" : altName), f_96543_ / 2, y, 0xCCCCCC);
        }
    }

    @Override
    public void m_7379_() {
        // No parent is kept, so closing always passes null to m_91152_, even when this screen was
        // opened from another.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }
}
