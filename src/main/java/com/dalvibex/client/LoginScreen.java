/*
 * Builds the login panel: a masked password field, a Remember me box, and buttons for login,
 * password recovery, disconnect and entering a reset code. Each init picks the logo in this order:
 * server PNG bytes, then an image file inside the config directory named by the server or the
 * client config, then the bundled texture. The layout shifts down when a logo was found. A manual
 * login records the password and Remember me choice, which onResult saves on success before
 * closing the screen. A saved password for the current server is queued at init and sent after a
 * countdown in m_96624_; if that attempt fails, the saved entry is cleared.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.DalviBex;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.SubmitLoginPacket;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * Client screen for login: password with hidden field, Remember me checkbox to auto-login next time.
 * Uses the login logo from server (PNG bytes) if provided, else from the config directory,
 * else the bundled texture.
 */
public class LoginScreen extends Screen {

    /**
     * Inner width is 320 - 2 * 12 = 296, the same as LOGO_DISPLAY_WIDTH, so the logo spans the
     * full row of fields.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int PADDING = 12;
    private static final ResourceLocation LOGO_TEXTURE =
        new ResourceLocation("dalvibex", "textures/gui/login_logo.png");
    /**
     * Server and file logos are both registered under this one id, so each init that loads an
     * image replaces the texture from the previous one.
     */
    private static final ResourceLocation OVERRIDE_LOGO_ID =
        new ResourceLocation("dalvibex", "dynamic_login_logo");
    /**
     * Every logo is stretched to this fixed 296 by 64 box, whatever the image's own size.
     */
    private static final int LOGO_DISPLAY_WIDTH = 296;
    private static final int LOGO_DISPLAY_HEIGHT = 64;

    private EditBox passwordEdit;
    private Checkbox rememberMeCheck;
    /**
     * Status and error text share this line, which render always draws in red.
     */
    private Component errorMessage = TextComponent.f_131282_;
    private boolean logoExists;
    private ResourceLocation logoToUse;
    /**
     * Defaults match the bundled texture's size. They are overwritten with the decoded image's
     * size when a server or file logo loads.
     */
    private int logoTexW = 128;
    private int logoTexH = 40;

    private final String serverLogoPath;
    private final byte[] serverLogoPngBytes;
    /**
     * Set by a manual login and read by onResult, which clears both whatever the outcome.
     */
    private boolean pendingRememberMe;
    private String pendingPassword;
    /**
     * True from the moment the saved password is sent until its result arrives. It marks a failure
     * as an auto-login failure and stops init from queuing the saved password again.
     */
    private boolean autoLoginSent;
    /**
     * Ticks left before the queued saved password is sent. While it is above zero, manual login is
     * ignored.
     */
    private int autoLoginTicksRemaining;
    private String autoLoginPassword;

    public LoginScreen() {
        // No server logo, so the config path or the bundled texture decides the logo;
        // ForgotPasswordScreen's Back to login uses this constructor.
        this("", null);
    }

    public LoginScreen(String serverLogoPath) {
        this(serverLogoPath, null);
    }

    public LoginScreen(String serverLogoPath, byte[] serverLogoPngBytes) {
        super(new TranslatableComponent("screen.dalvibex.login"));
        // A null path becomes empty and empty bytes become null, so later checks test only one
        // form of each.
        this.serverLogoPath = serverLogoPath != null ? serverLogoPath : "";
        this.serverLogoPngBytes = (serverLogoPngBytes != null && serverLogoPngBytes.length > 0) ? serverLogoPngBytes : null;
    }

    @Override
    protected void m_7856_() {
        // At width 400 the panel starts at x 40 and the fields at 52, each 296 wide.
        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int innerWidth = PANEL_WIDTH - PADDING * 2;
        int left = panelLeft + PADDING;
        int y = 36;

        // Cleared so that a resize chooses the logo again from the start.
        logoToUse = null;
        logoExists = false;
        if (this.f_96541_ != null) {
            if (serverLogoPngBytes != null) {
                try (ByteArrayInputStream in = new ByteArrayInputStream(serverLogoPngBytes)) {
                    NativeImage image = NativeImage.m_85058_(in);
                    if (image != null) {
                        logoTexW = image.m_84982_();
                        logoTexH = image.m_85084_();
                        DynamicTexture dynamicTexture = new DynamicTexture(image);
                        this.f_96541_.m_91097_().m_118495_(OVERRIDE_LOGO_ID, dynamicTexture);
                        logoToUse = OVERRIDE_LOGO_ID;
                        logoExists = true;
                        DalviBex.LOGGER.info("Login screen using logo from server ({} bytes)", serverLogoPngBytes.length);
                    }
                } catch (Exception e) {
                    // A decode failure is logged, and the file and bundled sources are tried next.
                    DalviBex.LOGGER.warn("Could not decode server login logo ({} bytes): {}", serverLogoPngBytes.length, e.getMessage());
                }
            }
            if (!logoExists) {
                // A path sent by the server takes precedence over the client config.
                String overridePath = !serverLogoPath.isEmpty() ? serverLogoPath : DalviBexClientConfig.getLoginLogoPath();
                if (overridePath != null && !overridePath.isEmpty()) {
                    Path configDir = FMLPaths.CONFIGDIR.get();
                    // Normalizing first collapses .. segments, so a path such as ../x.png ends
                    // outside the config directory.
                    Path logoFile = configDir.resolve(overridePath).normalize();
                    // Only files inside the config directory are accepted
                    if (logoFile.startsWith(configDir) && Files.exists(logoFile) && Files.isRegularFile(logoFile)) {
                        try (InputStream in = Files.newInputStream(logoFile)) {
                            NativeImage image = NativeImage.m_85058_(in);
                            if (image != null) {
                                logoTexW = image.m_84982_();
                                logoTexH = image.m_85084_();
                                DynamicTexture dynamicTexture = new DynamicTexture(image);
                                this.f_96541_.m_91097_().m_118495_(OVERRIDE_LOGO_ID, dynamicTexture);
                                logoToUse = OVERRIDE_LOGO_ID;
                                logoExists = true;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
        // The bundled texture counts only if its resource can be opened. If it cannot, the screen
        // has no logo and reserves no space for one.
        if (!logoExists && this.f_96541_ != null) {
            try {
                this.f_96541_.m_91098_().m_142591_(LOGO_TEXTURE).close();
                logoToUse = LOGO_TEXTURE;
                logoTexW = 128;
                logoTexH = 40;
                logoExists = true;
            } catch (Exception ignored) {}
        }
        if (logoExists) {
            // With a logo, the password field moves from y 36 to 36 + 8 + 64 = 108, just under the
            // logo drawn at y 44.
            y += 8 + getLogoDisplayHeight();
        }

        // Init runs again on a resize; the typed password and the Remember me tick are carried
        // over.
        String password = passwordEdit != null ? passwordEdit.m_94155_() : "";
        passwordEdit = new EditBox(this.f_96547_, left, y, innerWidth, 20, new TranslatableComponent("dalvibex.password"));
        passwordEdit.m_94167_("Password");
        passwordEdit.m_94199_(128);
        passwordEdit.m_94144_(password);
        // One dot is shown per typed character, so the text itself never appears on screen.
        passwordEdit.m_94149_((value, cursorPos) ->
            FormattedCharSequence.m_13714_("●".repeat(value.length()), Style.f_131099_));
        this.m_142416_(passwordEdit);
        y += 26;

        rememberMeCheck = new Checkbox(left, y, innerWidth, 18, new TextComponent("Remember me (auto-login next time)"),
            rememberMeCheck != null && rememberMeCheck.m_93840_());
        this.m_142416_(rememberMeCheck);
        y += 22;

        int btnGap = 4;
        // Three buttons share the row with 4-pixel gaps. Each is (296 - 8) / 3 = 96 wide, starting
        // at left, left + 100 and left + 200.
        int btnW = (innerWidth - btnGap * 2) / 3;
        int x0 = left;
        int x1 = left + btnW + btnGap;
        int x2 = left + (btnW + btnGap) * 2;
        this.m_142416_(new Button(x0, y, btnW, 20, new TextComponent("Login"), this::onLogin));
        this.m_142416_(new Button(x1, y, btnW, 20, new TextComponent("Forgot password?"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new ForgotPasswordScreen());
            }
        }));
        this.m_142416_(new Button(x2, y, btnW, 20, new TranslatableComponent("menu.disconnect"), this::onDisconnect));
        y += 24;
        this.m_142416_(new Button(left, y, innerWidth, 20, new TextComponent("Enter reset code"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new ResetPasswordScreen());
            }
        }));

        // Without a current server id, no saved password is looked up and auto-login never starts.
        // Once the saved password is sent, a resize does not send it again before its result.
        String serverId = RememberMeStorage.getCurrentServerId();
        if (serverId != null && !autoLoginSent) {
            // The saved password is not sent at once but after a two-tick countdown run in
            // m_96624_.
            String saved = RememberMeStorage.load(serverId);
            if (saved != null && !saved.isEmpty()) {
                autoLoginPassword = saved;
                autoLoginTicksRemaining = 2;
            }
        }
    }

    private float getLogoScaleX() {
        // Stretch factors from image size to the display box. The bundled 128 by 40 image gives
        // 296 / 128 = 2.3125 and 64 / 40 = 1.6. A size of zero or less yields 1 instead of
        // dividing by it.
        return logoTexW <= 0 ? 1f : (float) LOGO_DISPLAY_WIDTH / logoTexW;
    }

    private float getLogoScaleY() {
        return logoTexH <= 0 ? 1f : (float) LOGO_DISPLAY_HEIGHT / logoTexH;
    }

    private int getLogoDisplayWidth() {
        return LOGO_DISPLAY_WIDTH;
    }

    private int getLogoDisplayHeight() {
        return LOGO_DISPLAY_HEIGHT;
    }

    private void onDisconnect(Button button) {
        // Closes the connection with the declined-terms reason; does nothing when there is no
        // connection.
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_6198_()
                .m_129507_(new TranslatableComponent("screen.dalvibex.declined_tos"));
        }
    }

    private void onLogin(Button button) {
        if (autoLoginTicksRemaining > 0) return; // already queued auto-login
        // The password is not trimmed. Only an empty field is refused, and nothing is sent for it.
        String password = passwordEdit.m_94155_() == null ? "" : passwordEdit.m_94155_();
        if (password.isEmpty()) {
            errorMessage = new TextComponent("Enter your password.");
            return;
        }
        // The Remember me choice is fixed at submit time, so changing the box before the result
        // arrives does not affect saving.
        pendingRememberMe = rememberMeCheck != null && rememberMeCheck.m_93840_();
        pendingPassword = password;
        DalviBexPackets.CHANNEL.sendToServer(new SubmitLoginPacket(password));
        errorMessage = new TextComponent("Checking...");
    }

    /**
     * Called when LoginResultPacket is received.
     */
    public void onResult(boolean success, String message) {
        // On success, the password from the last manual login is stored only if Remember me was
        // ticked and a server id exists; the screen then closes back to the game. On failure the
        // message is shown, and a failed auto-login also removes the saved password so it is not
        // tried again.
        String serverId = RememberMeStorage.getCurrentServerId();
        if (success) {
            if (pendingRememberMe && pendingPassword != null && serverId != null) {
                RememberMeStorage.save(serverId, pendingPassword);
            }
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(null);
            }
        } else {
            // Auto-login failed (e.g. password changed): clear remember and stop trying
            if (autoLoginSent && serverId != null) {
                RememberMeStorage.clear(serverId);
            }
            errorMessage = new TextComponent(message);
        }
        // Reset on every result, so a later result cannot reuse this password or flag.
        pendingPassword = null;
        pendingRememberMe = false;
        autoLoginSent = false;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int panelTop = 20;
        // The panel runs from y 20 to 40 pixels above the bottom, drawn as a dark fill with four
        // one-pixel borders.
        int panelBottom = this.f_96544_ - 40;

        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelBottom, 0xE0101010);
        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + 1, 0xFF404040);
        this.m_93172_(poseStack, panelLeft, panelBottom - 1, panelLeft + PANEL_WIDTH, panelBottom, 0xFF404040);
        this.m_93172_(poseStack, panelLeft, panelTop, panelLeft + 1, panelBottom, 0xFF404040);
        this.m_93172_(poseStack, panelLeft + PANEL_WIDTH - 1, panelTop, panelLeft + PANEL_WIDTH, panelBottom, 0xFF404040);

        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 26, 0xFFFFFF);

        if (logoExists && logoToUse != null && this.f_96541_ != null) {
            RenderSystem.m_157456_(0, logoToUse);
            RenderSystem.m_157429_(1f, 1f, 1f, 1f);
            int drawW = getLogoDisplayWidth();
            float scaleX = getLogoScaleX();
            float scaleY = getLogoScaleY();
            int x = this.f_96543_ / 2 - drawW / 2;
            int y = 44;
            // The texture is drawn at its own size inside a pushed transform scaled to 296 by 64,
            // and the pop keeps that scale away from later drawing.
            poseStack.m_85836_();
            poseStack.m_85837_(x, y, 0.0);
            poseStack.m_85841_(scaleX, scaleY, 1f);
            this.m_93133_(poseStack, 0, 0, 0f, 0f, logoTexW, logoTexH, logoTexW, logoTexH);
            poseStack.m_85849_();
        }

        if (errorMessage != null && !errorMessage.getString().isEmpty()) {
            this.m_93215_(poseStack, this.f_96547_, errorMessage, this.f_96543_ / 2, this.f_96544_ - 26, 0xFF6666);
        }
        // Widgets are drawn last so they sit on top of the panel.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_96624_() {
        super.m_96624_();
        if (passwordEdit != null) {
            // The placeholder shows only while the field is empty.
            passwordEdit.m_94167_(passwordEdit.m_94155_().isEmpty() ? "Password" : "");
        }
        // Init sets the countdown to 2. The first tick lowers it to 1, and the second lowers it to
        // 0 and sends the password, which is then cleared so it goes out once.
        if (autoLoginTicksRemaining > 0 && autoLoginPassword != null) {
            autoLoginTicksRemaining--;
            if (autoLoginTicksRemaining == 0) {
                DalviBexPackets.CHANNEL.sendToServer(new SubmitLoginPacket(autoLoginPassword));
                autoLoginSent = true;
                errorMessage = new TextComponent("Logging in...");
                autoLoginPassword = null;
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed, so it cannot close this screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter acts like the Login button; onLogin ignores its button argument, so null is
            // passed.
            onLogin(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
