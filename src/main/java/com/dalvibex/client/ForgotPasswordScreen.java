package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.RequestPasswordResetPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/**
 * Client screen: enter email to receive a reset code. Shown when user clicks "Forgot password?" on login.
 * After sending, user can open ResetPasswordScreen to enter code and new password.
 */
public class ForgotPasswordScreen extends Screen {

    private EditBox emailEdit;
    private Button sendButton;
    /**
     * Doubles as the status line; lastSuccess picks green over red.
     */
    private Component errorMessage = new TextComponent("");
    private boolean lastSuccess;

    public ForgotPasswordScreen() {
        super(new TranslatableComponent("screen.dalvibex.forgotpassword"));
    }

    @Override
    protected void m_7856_() {
        int width = 200;
        int left = this.f_96543_ / 2 - width / 2;
        int y = this.f_96544_ / 2 - 40;

        // Init runs again on a resize; the typed email is carried over.
        String email = emailEdit != null ? emailEdit.m_94155_() : "";
        emailEdit = new EditBox(this.f_96547_, left, y, width, 20, new TranslatableComponent("dalvibex.email"));
        emailEdit.m_94167_("Email address");
        emailEdit.m_94199_(256);
        emailEdit.m_94144_(email);
        this.m_142416_(emailEdit);

        // Kept in a field, though nothing else here uses it.
        sendButton = new Button(left, y + 28, width, 20, new TextComponent("Send reset code"), this::onSend);
        this.m_142416_(sendButton);

        this.m_142416_(new Button(left, y + 56, width, 20, new TextComponent("Back to login"), b -> {
            if (this.f_96541_ != null) {
                // Goes back to a fresh LoginScreen with no server logo, not to the screen that
                // opened this one.
                this.f_96541_.m_91152_(new LoginScreen());
            }
        }));
        // After a successful result, a resize rebuilds the widgets, so "Enter code" is added again.
        if (lastSuccess) onResult(true, errorMessage.getString());
    }

    private void onSend(Button button) {
        // The email is trimmed, so input of only spaces counts as empty. The status lines set
        // here are not results, so they are drawn in red.
        lastSuccess = false;
        String email = emailEdit.m_94155_() == null ? "" : emailEdit.m_94155_().trim();
        if (email.isEmpty()) {
            errorMessage = new TextComponent("Enter your email.");
            return;
        }
        DalviBexPackets.CHANNEL.sendToServer(new RequestPasswordResetPacket(email));
        errorMessage = new TextComponent("Sending...");
    }

    /**
     * Called when PasswordResetResultPacket is received.
     */
    public void onResult(boolean success, String message) {
        // Each successful result adds another "Enter code" button in the same place; nothing
        // removes earlier ones or checks whether one is already there.
        this.lastSuccess = success;
        // message is passed straight to TextComponent; this code does not replace a null.
        this.errorMessage = new TextComponent(message);
        if (success) {
            int btnWidth = 200;
            int btnLeft = this.f_96543_ / 2 - btnWidth / 2;
            // Below "Back to login" (height / 2 + 16 to + 36), so the buttons added first never
            // take its clicks.
            int enterCodeY = this.f_96544_ / 2 + 44;
            this.m_142416_(new Button(btnLeft, enterCodeY, btnWidth, 20, new TextComponent("Enter code"), b -> {
                if (this.f_96541_ != null) {
                    this.f_96541_.m_91152_(new ResetPasswordScreen());
                }
            }));
        }
    }

    @Override
    public void m_96624_() {
        super.m_96624_();
        if (emailEdit != null) {
            // Placeholder is cleared once text is typed and restored when the field is empty
            // again.
            emailEdit.m_94167_(emailEdit.m_94155_().isEmpty() ? "Email address" : "");
        }
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        if (errorMessage != null && !errorMessage.getString().isEmpty()) {
            // Drawn before super's widgets, so buttons placed over this line cover it.
            this.m_93215_(poseStack, this.f_96547_, errorMessage, this.f_96543_ / 2, this.f_96544_ - 30, lastSuccess ? 0x66FF66 : 0xFF6666);
        }
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Escape closes this screen.
        return true;
    }
}
