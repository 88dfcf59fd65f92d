/*
 * Shows a scrollable, read-only text panel whose text is read once per instance from a file in the
 * Forge config directory, falling back to a built-in default and seeding the file with it. The
 * layout method wraps the text to the column width and stores the content rectangle, scroll limits
 * and scrollbar track in fields. The wheel, click, release and drag handlers then keep
 * scrollOffset within 0..maxScroll. The render method draws only the visible slice of wrappedLines
 * plus a proportional thumb, and Escape and the Back button both hand the parent screen to
 * m_91152_.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen privacy policy / data collection terms. Text is loaded from
 * config/dalvibex_privacy.txt if present and non-empty; otherwise the built-in
 * text is used and written to that file.
 */
@OnlyIn(Dist.CLIENT)
public class PrivacyPolicyScreen extends Screen {

    /**
     * Panel geometry in GUI units; the content column, scrollbar position and mouse hit areas are
     * computed from these, so changing one shifts the others together.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int CONTENT_PADDING = 12;
    private static final int LINE_HEIGHT = 12;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int TITLE_TOP = 22;
    private static final int GAP_AFTER_TITLE = 12;

    /**
     * Used when the config file is missing, blank after trimming, or unreadable; it is also the
     * text written to that file.
     */
    private static final String DEFAULT_PRIVACY_TEXT =
        "Privacy & Data Use\n\n" +
        "This mod and the server collect and use your data only to provide registration and login.\n\n" +
        "What we collect:\n" +
        "• Your Minecraft username and the name you provide at registration\n" +
        "• Your email address (for account recovery and password reset)\n" +
        "• Your password (stored in encrypted form; we cannot see your actual password)\n" +
        "• Your IP address and approximate location (country/region/city) when you register or log in\n\n" +
        "How we use it:\n" +
        "• To identify you and let you log in to this server\n" +
        "• To send you a password reset code by email if you request it\n" +
        "• For server administration (e.g. ban list, abuse prevention)\n\n" +
        "We do not sell your data. We do not share or use your data outside of this mod and this server. " +
        "Data is stored on the server you are connecting to.";

    private static final String PRIVACY_FILE = "dalvibex_privacy.txt";

    /**
     * Screen handed back to m_91152_ on Back or Escape.
     */
    private final Screen parent;
    private String contentText;
    /**
     * Text wrapped to the content width, built in the layout method; it is null until then, which
     * the render method checks for.
     */
    private List<FormattedCharSequence> wrappedLines;
    private int contentTop;
    private int contentHeight;
    /**
     * Index of the first wrapped line drawn; every handler clamps it to 0..maxScroll.
     */
    private int scrollOffset;
    /**
     * Number of lines by which the text overflows the visible area; 0 when everything fits, which
     * hides the scrollbar and makes clicks on its track pass through.
     */
    private int maxScroll;
    private int contentLeft;
    private int contentRight;
    /** True while the user is dragging the scrollbar thumb. */
    private boolean draggingScroll;
    /** Scrollbar track top and height (set in init). */
    private int scrollbarTop;
    private int scrollbarHeight;

    public PrivacyPolicyScreen(Screen parent) {
        super(new TextComponent("Terms of Service & Privacy"));
        this.parent = parent;
        // The text is read only here, so edits to the config file appear only in a newly created
        // screen.
        this.contentText = loadPrivacyText();
    }

    /**
     * Returns the trimmed file content when the path is a regular file with non-whitespace text.
     * Otherwise it creates the config directory and writes the default text, replacing a blank
     * file, then returns the default. Any exception, such as an unreadable file or a directory of
     * the same name blocking the write, also yields the default, possibly with no file left on
     * disk.
     */
    private static String loadPrivacyText() {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();
            Path file = configDir.resolve(PRIVACY_FILE);
            if (Files.exists(file) && Files.isRegularFile(file)) {
                String read = Files.readString(file, StandardCharsets.UTF_8).trim();
                if (!read.isEmpty()) return read;
            }
            Files.createDirectories(configDir);
            Files.writeString(file, DEFAULT_PRIVACY_TEXT, StandardCharsets.UTF_8);
            return DEFAULT_PRIVACY_TEXT;
        } catch (Exception e) {
            return DEFAULT_PRIVACY_TEXT;
        }
    }

    @Override
    protected void m_7856_() {
        // 286 with the current constants: 320 minus 24 of padding, 6 for the scrollbar and a 4
        // gap.
        int innerWidth = PANEL_WIDTH - CONTENT_PADDING * 2 - SCROLLBAR_WIDTH - 4;
        if (innerWidth < 100) innerWidth = PANEL_WIDTH - CONTENT_PADDING * 2;
        wrappedLines = this.f_96547_.m_92923_(new TextComponent(contentText), innerWidth);

        int contentTopY = TITLE_TOP + GAP_AFTER_TITLE;
        contentTop = contentTopY;
        // Leaves 48 below the text for the Back button; e.g. f_96544_ = 240 gives 240 - 34 - 48 =
        // 158, with 60 as the floor on short windows.
        contentHeight = f_96544_ - contentTopY - 48;
        if (contentHeight < 60) contentHeight = 60;
        // Both edges are measured from f_96543_ / 2: the column starts 12 inside the panel's left
        // edge and stops 22 short of its right edge, leaving room for the scrollbar.
        contentLeft = f_96543_ / 2 - PANEL_WIDTH / 2 + CONTENT_PADDING;
        contentRight = f_96543_ / 2 + PANEL_WIDTH / 2 - CONTENT_PADDING - SCROLLBAR_WIDTH - 4;
        scrollbarTop = contentTopY;
        scrollbarHeight = contentHeight;

        // With a height of 158, 13 whole lines fit; 40 wrapped lines then give maxScroll 27, so
        // offsets 0..27 reach every line.
        int visibleLines = contentHeight / LINE_HEIGHT;
        maxScroll = Math.max(0, wrappedLines.size() - visibleLines);
        // Each layout pass starts back at the top of the text.
        scrollOffset = 0;

        int btnW = 120;
        // Centred 120-wide button placed 28 above the bottom edge, below the panel, which ends 36
        // above it.
        this.m_142416_(new Button(f_96543_ / 2 - btnW / 2, f_96544_ - 28, btnW, 20,
            new TextComponent("Back"), b -> {
                if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
            }));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape returns to the parent screen like the Back button.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The hit area runs from the panel's left edge to contentRight + 14 and covers only the
        // content area vertically, so wheel events over the title or the Back button go to the
        // base handler.
        if (mouseX >= contentLeft - CONTENT_PADDING && mouseX <= contentRight + SCROLLBAR_WIDTH + 8
            && mouseY >= contentTop && mouseY <= contentTop + contentHeight) {
            // Only the sign of delta is used, so each wheel event moves exactly one line whatever
            // its size; a positive delta moves toward the top.
            scrollOffset -= (int) Math.signum(delta);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Same x the render method uses for the track: 10 in from the panel's right edge and 6
        // wide.
        int scrollbarLeft = f_96543_ / 2 + PANEL_WIDTH / 2 - SCROLLBAR_WIDTH - 4;
        // A left click on the track jumps the view to that point and starts a drag.
        if (maxScroll > 0 && button == 0
            && mouseX >= scrollbarLeft && mouseX <= scrollbarLeft + SCROLLBAR_WIDTH
            && mouseY >= scrollbarTop && mouseY <= scrollbarTop + scrollbarHeight) {
            draggingScroll = true;
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any left release ends a drag, even one released outside the track.
        if (button == 0) draggingScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, the view follows the mouse y even after the pointer leaves the track,
        // because the fraction is clamped in updateScrollFromMouse.
        if (draggingScroll && maxScroll > 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** Set scrollOffset from mouse Y position on the scrollbar track (thumb tracks mouse). */
    private void updateScrollFromMouse(double mouseY) {
        // E.g. with a track top of 34 and height 158, a mouse y of 113 gives 0.5, and with
        // maxScroll 27, round(13.5) = 14; scrollbarHeight is at least 60, so this never divides by
        // zero.
        double frac = (mouseY - scrollbarTop) / scrollbarHeight;
        frac = Math.max(0, Math.min(1, frac));
        scrollOffset = (int) Math.round(frac * maxScroll);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);

        int x = f_96543_ / 2 - PANEL_WIDTH / 2;
        int top = TITLE_TOP - 2;
        int panelBottom = f_96544_ - 36;
        int bgColor = 0xE0101010;
        int borderColor = 0xFF404040;
        int titleColor = 0xFFFFFF;

        // Fills the panel first, then draws four 1-pixel strips over its top, bottom, left and
        // right edges.
        this.m_93172_(poseStack, x, top, x + PANEL_WIDTH, panelBottom, bgColor);
        this.m_93172_(poseStack, x, top, x + PANEL_WIDTH, top + 1, borderColor);
        this.m_93172_(poseStack, x, panelBottom - 1, x + PANEL_WIDTH, panelBottom, borderColor);
        this.m_93172_(poseStack, x, top, x + 1, panelBottom, borderColor);
        this.m_93172_(poseStack, x + PANEL_WIDTH - 1, top, x + PANEL_WIDTH, panelBottom, borderColor);

        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, f_96543_ / 2, TITLE_TOP, titleColor);

        if (wrappedLines != null && !wrappedLines.isEmpty() && f_96541_ != null) {
            // The rectangle given to m_69488_ is the content area multiplied by the m_85449_
            // factor, with its y taken as m_85442_ minus the area's scaled bottom edge, so it is
            // counted from the opposite edge; the lines are drawn between this call and m_69471_.
            RenderSystem.m_69488_(
                (int) (contentLeft * f_96541_.m_91268_().m_85449_()),
                (int) (f_96541_.m_91268_().m_85442_() - (contentTop + contentHeight) * f_96541_.m_91268_().m_85449_()),
                (int) ((contentRight - contentLeft) * f_96541_.m_91268_().m_85449_()),
                (int) (contentHeight * f_96541_.m_91268_().m_85449_()));
            int visibleLines = contentHeight / LINE_HEIGHT;
            // Draws at most visibleLines lines, starting at scrollOffset and stopping early at the
            // end of the list, each LINE_HEIGHT below the previous one.
            for (int i = 0; i < visibleLines && scrollOffset + i < wrappedLines.size(); i++) {
                FormattedCharSequence line = wrappedLines.get(scrollOffset + i);
                this.f_96547_.m_92877_(poseStack, line, contentLeft, contentTop + i * LINE_HEIGHT, 0xCCCCCC);
            }
            RenderSystem.m_69471_();

            if (maxScroll > 0) {
                int scrollbarLeft = f_96543_ / 2 + PANEL_WIDTH / 2 - SCROLLBAR_WIDTH - 4;
                int trackColor = 0xFF2A2A2A;
                int thumbColor = 0xFF606060;
                this.m_93172_(poseStack, scrollbarLeft, scrollbarTop, scrollbarLeft + SCROLLBAR_WIDTH, scrollbarTop + scrollbarHeight, trackColor);
                // Thumb length is the visible share of the text, at least 20; e.g. 158 * 13 / 40 =
                // 51, leaving 107 of travel.
                int thumbH = Math.max(20, scrollbarHeight * visibleLines / Math.max(1, wrappedLines.size()));
                int travel = scrollbarHeight - thumbH;
                // Offset 0 puts the thumb at the track top, and maxScroll puts its bottom on the
                // track bottom: 27 * 107 / 27 = 107.
                int thumbY = scrollbarTop + (maxScroll == 0 ? 0 : (scrollOffset * travel / maxScroll));
                this.m_93172_(poseStack, scrollbarLeft + 1, thumbY, scrollbarLeft + SCROLLBAR_WIDTH - 1, thumbY + thumbH, thumbColor);
            }
        }

        // The base render call comes after the panel and text, so whatever it draws appears on top
        // of them.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
