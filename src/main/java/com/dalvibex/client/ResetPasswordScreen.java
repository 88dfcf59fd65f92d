/*
 * Screen where the user types an emailed reset code and a new password and sends both to the
 * server. The form is built on init, and typed values survive a rebuild. onSubmit checks the input
 * locally, sends a SubmitResetCodePacket over DalviBexPackets.CHANNEL and shows "Updating...".
 * onResult then shows the server's message and, on success, switches to a new LoginScreen. One
 * status Component holds the validation, progress and result text and is drawn near the bottom.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.SubmitResetCodePacket;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lets the user enter the reset code received by email and a new password.
 */
public class ResetPasswordScreen extends Screen {

    private EditBox codeEdit;
    private EditBox newPasswordEdit;
    private Button submitButton;
    /**
     * Starts empty, so nothing is drawn until a submit or a result sets it.
     */
    private Component errorMessage = new TextComponent("");

    public ResetPasswordScreen() {
        super(new TranslatableComponent("screen.dalvibex.resetpassword"));
    }

    @Override
    protected void m_7856_() {
        // The form is a 200-wide column centred horizontally, starting 50 above the vertical
        // centre. Rows are 26 apart: 20 tall plus a 6 gap.
        int width = 200;
        int left = this.f_96543_ / 2 - width / 2;
        int y = this.f_96544_ / 2 - 50;

        // Init runs again on a resize; typed values are carried over.
        String code = codeEdit != null ? codeEdit.m_94155_() : "";
        String newPassword = newPasswordEdit != null ? newPasswordEdit.m_94155_() : "";
        codeEdit = new EditBox(this.f_96547_, left, y, width, 20, new TextComponent("Code"));
        codeEdit.m_94167_("Reset code from email");
        codeEdit.m_94199_(16);
        codeEdit.m_94144_(code);
        this.m_142416_(codeEdit);

        y += 26;
        newPasswordEdit = new EditBox(this.f_96547_, left, y, width, 20, new TextComponent("New password"));
        newPasswordEdit.m_94167_("New password (4+ chars)");
        newPasswordEdit.m_94199_(128);
        newPasswordEdit.m_94144_(newPassword);
        // The formatter draws one bullet per character, so the password text is never shown, while
        // the box keeps the real value that onSubmit sends.
        newPasswordEdit.m_94149_((value, cursorPos) ->
                FormattedCharSequence.m_13714_("●".repeat(value.length()), Style.f_131099_));
        this.m_142416_(newPasswordEdit);

        y += 26;
        submitButton = new Button(left, y, width, 20, new TextComponent("Set new password"), this::onSubmit);
        this.m_142416_(submitButton);

        // Going back opens a new LoginScreen, so the typed code and password are lost.
        this.m_142416_(new Button(left, y + 26, width, 20, new TextComponent("Back to login"), b -> {
            if (this.f_96541_ != null)
                this.f_96541_.m_91152_(new LoginScreen());
        }));
    }

    private void onSubmit(Button button) {
        // The code is trimmed but the password is not, so spaces count toward the 4-character
        // minimum.
        String code = codeEdit.m_94155_() == null ? "" : codeEdit.m_94155_().trim();
        String newPassword = newPasswordEdit.m_94155_() == null ? "" : newPasswordEdit.m_94155_();

        // For example, code "1234" with password "abc" stops here and shows the hint, and nothing
        // is sent.
        if (code.isEmpty() || newPassword.length() < 4) {
            errorMessage = new TextComponent("Enter code and new password (4+ chars).");
            return;
        }

        DalviBexPackets.CHANNEL.sendToServer(new SubmitResetCodePacket(code, newPassword));
        // This text stays until onResult or another submit replaces it.
        errorMessage = new TextComponent("Updating...");
    }

    /**
     * On failure the screen stays open with the message shown so the input can be corrected. On
     * success the message is set, but the screen is replaced by a new LoginScreen.
     */
    public void onResult(boolean success, String message) {
        errorMessage = new TextComponent(message);
        if (success && this.f_96541_ != null) {
            this.f_96541_.m_91152_(new LoginScreen());
        }
    }

    @Override
    public void m_96624_() {
        super.m_96624_();
        // On each tick a box's hint text is cleared once it holds text and restored when it is
        // emptied again.
        if (codeEdit != null)
            codeEdit.m_94167_(codeEdit.m_94155_().isEmpty() ? "Reset code from email" : "");
        if (newPasswordEdit != null)
            newPasswordEdit.m_94167_(newPasswordEdit.m_94155_().isEmpty() ? "New password (4+ chars)" : "");
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        // The status line is skipped while empty. Otherwise it is drawn in light red 30 above the
        // bottom edge, whether it carries an error, progress or a success message.
        if (errorMessage != null && !errorMessage.getString().isEmpty())
            this.m_93215_(poseStack, this.f_96547_, errorMessage, this.f_96543_ / 2, this.f_96544_ - 30, 0xFF6666);

        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
