/*
 * Collects registration details in a centred form and sends them to the server as a
 * SubmitRegistrationPacket over DalviBexPackets.CHANNEL. The layout method rebuilds every widget
 * and carries over the typed email, alternative username, password, birth year and checkbox state
 * from the previous widgets. The full-name field is refilled from the player's name and kept equal
 * to it by its predicate and by the reset in m_96624_. onSubmit validates locally and reports
 * problems in the error strip drawn by the render method; onResult later either passes null to
 * m_91152_ or shows the returned message.
 */
package com.dalvibex.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import org.lwjgl.glfw.GLFW;

public class RegistrationScreen extends Screen {

    private static final int PANEL_WIDTH = 320;
    private static final int ROW_HEIGHT = 20;
    private static final int PADDING = 12;
    /**
     * Player name read in the layout method; the full-name field is held to this value.
     */
    private String minecraftUsername = "";

    private EditBox fullNameEdit;
    private EditBox emailEdit;
    private EditBox discordEdit;
    private Checkbox useDiscordDisplayNameCheck;
    private EditBox passwordEdit;
    private EditBox birthYearEdit;
    private Button submitButton;
    private Button disconnectButton;

    /**
     * Text of the error strip above the bottom buttons, also used for the "Sending..." status; the
     * strip is drawn only while this has non-empty text.
     */
    private Component errorMessage = TextComponent.f_131282_;

    public RegistrationScreen() {
        super(new net.minecraft.network.chat.TranslatableComponent("screen.dalvibex.registration"));
    }

    @Override
    protected void m_7856_() {
        int panelLeft = f_96543_ / 2 - PANEL_WIDTH / 2;
        int innerWidth = PANEL_WIDTH - PADDING * 2;
        int x = panelLeft + PADDING;
        // Rows start at y 36 and step by 22: fields at 36, 58 and 80, the checkbox at 102,
        // password at 124, birth year at 146 and the policy button at 168.
        int y = 36;

        // Falls back to "" when f_96541_ or its player is absent, and again if getName returns
        // null.
        minecraftUsername = (this.f_96541_ != null && this.f_96541_.f_91074_ != null)
            ? this.f_96541_.f_91074_.m_36316_().getName() : "";
        if (minecraftUsername == null) minecraftUsername = "";

        // Init runs again after the privacy screen or a resize; typed values are carried over.
        String email = emailEdit != null ? emailEdit.m_94155_() : "";
        String discord = discordEdit != null ? discordEdit.m_94155_() : "";
        String password = passwordEdit != null ? passwordEdit.m_94155_() : "";
        String birthYear = birthYearEdit != null ? birthYearEdit.m_94155_() : "";
        fullNameEdit = new EditBox(this.f_96547_, x, y, innerWidth, 18, new net.minecraft.network.chat.TranslatableComponent("dalvibex.fullName"));
        fullNameEdit.m_94144_(minecraftUsername);
        fullNameEdit.m_94167_("Full Name");
        fullNameEdit.m_94199_(128);
        // The predicate passed to m_94153_ returns true only for the exact player name; m_96624_
        // also resets any other value.
        fullNameEdit.m_94153_(value -> value.equals(minecraftUsername));
        this.m_142416_(fullNameEdit);
        y += ROW_HEIGHT + 2;

        emailEdit = new EditBox(this.f_96547_, x, y, innerWidth, 18, new net.minecraft.network.chat.TranslatableComponent("dalvibex.email"));
        emailEdit.m_94167_("Email");
        emailEdit.m_94199_(256);
        emailEdit.m_94144_(email);
        this.m_142416_(emailEdit);
        y += ROW_HEIGHT + 2;

        discordEdit = new EditBox(this.f_96547_, x, y, innerWidth, 18, new net.minecraft.network.chat.TranslatableComponent("dalvibex.discord"));
        discordEdit.m_94167_("Alternative username (optional)");
        discordEdit.m_94199_(128);
        discordEdit.m_94144_(discord);
        this.m_142416_(discordEdit);
        y += ROW_HEIGHT + 2;

        // The old checkbox is read in this constructor argument before the field is overwritten,
        // so a ticked state carries over; on the first pass it starts unticked.
        useDiscordDisplayNameCheck = new Checkbox(x, y, innerWidth, 18, new TextComponent("Use alternative username as my in-game name"),
            useDiscordDisplayNameCheck != null && useDiscordDisplayNameCheck.m_93840_());
        this.m_142416_(useDiscordDisplayNameCheck);
        y += ROW_HEIGHT + 2;

        passwordEdit = new EditBox(this.f_96547_, x, y, innerWidth, 18, new net.minecraft.network.chat.TranslatableComponent("dalvibex.password"));
        passwordEdit.m_94167_("Password");
        passwordEdit.m_94199_(128);
        passwordEdit.m_94144_(password);
        passwordEdit.m_94153_(s -> true);
        // The lambda passed to m_94149_ turns any text into the same number of ● characters, so
        // only its length shows.
        passwordEdit.m_94149_((s, i) -> net.minecraft.util.FormattedCharSequence.m_13714_("\u25CF".repeat(s.length()), net.minecraft.network.chat.Style.f_131099_));
        this.m_142416_(passwordEdit);
        y += ROW_HEIGHT + 2;

        birthYearEdit = new EditBox(this.f_96547_, x, y, innerWidth, 18, new net.minecraft.network.chat.TranslatableComponent("dalvibex.birthYear"));
        birthYearEdit.m_94167_("Birth year (optional)");
        birthYearEdit.m_94199_(4);
        birthYearEdit.m_94144_(birthYear);
        this.m_142416_(birthYearEdit);
        y += ROW_HEIGHT + 2;

        // Privacy Policy button — opens full-screen scrollable policy with back button
        this.m_142416_(new Button(x, y, innerWidth, 20,
            new TextComponent("Terms of Service & Privacy"), b -> {
                // Passes this screen as the parent, so Back and Escape on the policy screen hand
                // this same instance, with its typed values, back to m_91152_.
                if (this.f_96541_ != null) this.f_96541_.m_91152_(new PrivacyPolicyScreen(this));
            }));
        y += 24;

        // The bottom buttons are 150 wide with an 8 gap around f_96543_ / 2, placed 32 above the
        // bottom edge.
        submitButton = new Button(f_96543_ / 2 - 154, f_96544_ - 32, 150, 20, new TextComponent("Register"), this::onSubmit);
        this.m_142416_(submitButton);

        disconnectButton = new Button(f_96543_ / 2 + 4, f_96544_ - 32, 150, 20,
            new net.minecraft.network.chat.TranslatableComponent("menu.disconnect"), this::onDisconnect);
        this.m_142416_(disconnectButton);
    }

    private void onSubmit(Button button) {
        // Name, email and alternative username are trimmed; the password is kept as typed, so
        // spaces count toward its length.
        String fullName = fullNameEdit.m_94155_() == null ? "" : fullNameEdit.m_94155_().trim();
        String email = emailEdit.m_94155_() == null ? "" : emailEdit.m_94155_().trim();
        String discord = discordEdit.m_94155_() == null ? "" : discordEdit.m_94155_().trim();
        String password = passwordEdit.m_94155_() == null ? "" : passwordEdit.m_94155_();
        Integer birthYear = null;
        String by = birthYearEdit.m_94155_();
        // A blank birth year is sent as null, and so is text that fails to parse, e.g. "19a5",
        // without any message.
        if (by != null && !by.isBlank()) {
            try { birthYear = Integer.parseInt(by.trim()); } catch (NumberFormatException ignored) { }
        }
        boolean useDiscord = useDiscordDisplayNameCheck.m_93840_();
        // Checks run in order and stop at the first failure; this first one rejects a blank name
        // or email, or a password under 4 characters such as "abc".
        if (fullName.isBlank() || email.isBlank() || password.length() < 4) {
            errorMessage = new TextComponent("Fill email and password (4+ chars).");
            return;
        }
        // The alternative username is required, and checked for spaces, only when the checkbox is
        // ticked; otherwise it is sent as typed, possibly empty.
        if (useDiscord) {
            if (discord.isBlank()) {
                errorMessage = new TextComponent("Enter an alternative username when using it as in-game name.");
                return;
            }
            if (discord.contains(" ")) {
                errorMessage = new TextComponent("Alternative username cannot contain spaces.");
                return;
            }
        }
        // Values go in the packet constructor's order: name, email, alternative username,
        // checkbox, password, birth year, then a constant true.
        com.dalvibex.network.DalviBexPackets.CHANNEL.sendToServer(
            new com.dalvibex.network.SubmitRegistrationPacket(fullName, email, discord, useDiscord, password, birthYear, true));
        // Stays shown until onResult replaces it or closes the screen.
        errorMessage = new TextComponent("Sending...");
    }

    private void onDisconnect(Button button) {
        // Does nothing unless m_91403_() returns an object; otherwise the translatable reason
        // screen.dalvibex.declined_tos is passed to m_129507_ on its m_6198_().
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_6198_().m_129507_(
                new net.minecraft.network.chat.TranslatableComponent("screen.dalvibex.declined_tos"));
        }
    }

    /**
     * Success passes null to m_91152_; failure shows the message in the error strip and leaves the
     * typed values in place.
     */
    public void onResult(boolean success, String message) {
        if (success) {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
        } else {
            errorMessage = new TextComponent(message);
        }
    }

    @Override
    public void m_96624_() {
        super.m_96624_();
        // Keep username field non-editable, reapply if something changed.
        if (fullNameEdit != null && !fullNameEdit.m_94155_().equals(minecraftUsername)) {
            fullNameEdit.m_94144_(minecraftUsername);
        }

        // Each placeholder is cleared while its field has text and restored when the field is
        // empty; for the name field this uses "Minecraft name", replacing the placeholder set
        // during layout.
        if (fullNameEdit != null) fullNameEdit.m_94167_(fullNameEdit.m_94155_().isEmpty() ? "Minecraft name" : "");
        if (emailEdit != null) emailEdit.m_94167_(emailEdit.m_94155_().isEmpty() ? "Email" : "");
        if (discordEdit != null) discordEdit.m_94167_(discordEdit.m_94155_().isEmpty() ? "Alternative username (optional)" : "");
        if (passwordEdit != null) passwordEdit.m_94167_(passwordEdit.m_94155_().isEmpty() ? "Password" : "");
        if (birthYearEdit != null) birthYearEdit.m_94167_(birthYearEdit.m_94155_().isEmpty() ? "Birth year (optional)" : "");
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed with no action, so, unlike on the policy screen, it does not close
        // this form.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_6305_(com.mojang.blaze3d.vertex.PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        int panelLeft = f_96543_ / 2 - PANEL_WIDTH / 2;
        // The panel runs from y 20 to 40 above the bottom edge, leaving room below it for the
        // Register and Disconnect buttons at f_96544_ - 32.
        int panelTop = 20;
        int panelBottom = f_96544_ - 40;
        int bgColor = 0xE0101010;
        int borderColor = 0xFF404040;
        int titleColor = 0xFFFFFF;
        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelBottom, bgColor);
        // Border
        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + 1, borderColor);
        this.m_93172_(poseStack, panelLeft, panelBottom - 1, panelLeft + PANEL_WIDTH, panelBottom, borderColor);
        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + 1, panelBottom, borderColor);
        this.m_93172_(poseStack, panelLeft + PANEL_WIDTH - 1, panelTop, panelLeft + PANEL_WIDTH, panelBottom, borderColor);
        // Title
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, f_96543_ / 2, panelTop + 6, titleColor);
        // Error overlay above Register/Disconnect buttons (not over Full Name)
        if (errorMessage != null && !errorMessage.getString().isEmpty()) {
            // The strip sits 46 above the bottom edge, just above the buttons; its height is
            // f_92710_ plus 4 with 2 extra above, and the text is centred 2 below errY.
            int errY = f_96544_ - 46;
            int lineH = this.f_96547_.f_92710_ + 4;
            this.m_93172_(poseStack, panelLeft + PADDING, errY - 2, panelLeft + PANEL_WIDTH - PADDING, errY + lineH, 0xDD2A1010);
            this.m_93215_(poseStack, this.f_96547_, errorMessage, f_96543_ / 2, errY + 2, 0xFFFF6666);
        }
        // The base render call comes after the panel and error strip, so whatever it draws appears
        // over them.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
