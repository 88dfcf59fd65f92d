/*
 * Shows a terms-of-service panel with an agreement checkbox row near the top, the terms text
 * wrapped into lines in a clipped, scrollable area with its own scrollbar, and Continue and
 * Disconnect buttons at the bottom. m_7856_ computes every layout field (wrapped lines, content
 * bounds, maxScroll) and rebuilds the widgets, so the mouse handlers and m_6305_ rely on it having
 * run first. Wheel scrolling, clicks on the track and dragging all write scrollOffset, which stays
 * within 0..maxScroll and tells m_6305_ which line to draw first. Continue opens
 * RegistrationScreen only once the checkbox is ticked; otherwise it sets an error line drawn above
 * the buttons.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * TOS screen: scrollable terms panel with a custom scrollbar.
 * Requires ticking the "I have read and agree... + years old" checkbox before continuing to registration;
 * Disconnect leaves the server.
 */
public class TOSScreen extends Screen {
    /**
     * Every horizontal position is taken from the screen centre plus or minus half of this width,
     * so changing it moves the panel, text area, scrollbar and agreement row together.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int CONTENT_PADDING = 12;
    /**
     * This is the row pitch for both the terms text and the agreement label; scrolling moves by
     * whole rows, so scrollOffset counts lines, not pixels.
     */
    private static final int LINE_HEIGHT = 12;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int TITLE_TOP = 22;
    private static final int GAP_AFTER_TITLE = 18;
    private static final int GAP_AFTER_CHECKBOX = 16;

    /**
     * The %d is filled with minAge in the constructor, and this template is used only when no
     * usable terms text is given.
     */
    private static final String DEFAULT_TOS = "Terms of Service\n\n" +
            "By playing on this server you agree to follow the server rules and respect other players.\n\n" +
            "You must be at least %d years old to play. By continuing you confirm that you meet the age requirement.";

    private final int minAge;
    private final String tosText;
    private static final String AGREEMENT_LABEL_PREFIX = "I have read and agree to the Terms of Service and confirm I am ";
    private static final String AGREEMENT_LABEL_SUFFIX = "+ years old";

    private Checkbox agreeAndAgeCheck;
    private Button continueButton;
    private Button disconnectButton;

    private List<FormattedCharSequence> wrappedLines;
    private List<FormattedCharSequence> agreementLabelLines;
    /**
     * This is the pixel height of the agreement row, at least 20 so the 20-pixel checkbox fits. It
     * is also the vertical hit range for clicks that toggle the checkbox.
     */
    private int agreementRowHeight;
    private int agreementLabelLeft;
    private int agreementLabelWidth;
    private int contentTop;
    private int contentHeight;
    /**
     * This is the index of the first wrapped line shown, and every handler that changes it clamps
     * it to 0..maxScroll.
     */
    private int scrollOffset;
    /**
     * This is the number of lines that don't fit: the wrapped line count minus the visible lines,
     * never negative. A value of 0 turns off the scrollbar drawing and its mouse handling.
     */
    private int maxScroll;
    private int contentLeft;
    private int contentRight;
    /**
     * A left click on the scrollbar track sets this and a left release clears it; while it is set,
     * drag events move the scroll position.
     */
    private boolean draggingScroll;
    private int scrollbarTop;
    private int scrollbarHeight;

    /**
     * This error line is drawn near the bottom when set. Continue sets it when the box is
     * unticked, and a successful Continue or ticking the row clears it.
     */
    private Component tosError;

    public TOSScreen(int minAge, String tosText) {
        super(new TranslatableComponent("screen.dalvibex.tos"));
        // A non-positive age falls back to 13, and this value feeds both the default text and the
        // agreement label.
        this.minAge = minAge > 0 ? minAge : 13;
        // Null or whitespace-only text is replaced by the default template with the age filled in.
        this.tosText = (tosText != null && !tosText.isBlank()) ? tosText : String.format(DEFAULT_TOS, this.minAge);
        this.wrappedLines = null;
    }

    @Override
    protected void m_7856_() {
        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int panelRight = panelLeft + PANEL_WIDTH;
        // The text width leaves room for padding on both sides, the scrollbar and a 4-pixel gap:
        // 320 - 24 - 6 - 4 = 286.
        int labelWidth = PANEL_WIDTH - CONTENT_PADDING * 2 - SCROLLBAR_WIDTH - 4;
        if (labelWidth < 100) labelWidth = PANEL_WIDTH - CONTENT_PADDING * 2;
        this.wrappedLines = this.f_96547_.m_92923_(new TextComponent(tosText), labelWidth);

        // Top: single row "I have read and agree..." with checkbox (button dimensions; row spans panel; label wraps if long)
        int agreeRowTop = 40;
        int agreeRowWidth = PANEL_WIDTH - CONTENT_PADDING * 2;
        int checkboxSize = 20;
        int agreeRowLeft = this.f_96543_ / 2 - agreeRowWidth / 2;
        int labelTextWidth = agreeRowWidth - checkboxSize - 4;
        // The label is split to fit agreeRowWidth minus the checkbox and a 4-pixel gap (296 - 20 -
        // 4 = 272), so a longer label or age value spills onto extra rows.
        this.agreementLabelLines = this.f_96547_.m_92923_(new TextComponent(AGREEMENT_LABEL_PREFIX + minAge + AGREEMENT_LABEL_SUFFIX), labelTextWidth);
        // The height grows by LINE_HEIGHT per label line but never drops below 20: two lines give
        // 24, and one line gives 20.
        this.agreementRowHeight = Math.max(20, this.agreementLabelLines.size() * LINE_HEIGHT);
        this.agreementLabelLeft = agreeRowLeft + checkboxSize + 4;
        this.agreementLabelWidth = labelTextWidth;
        // The checkbox has an empty label because the wrapped text beside it is drawn in render.
        // Its tick is carried over when init runs again on a resize.
        agreeAndAgeCheck = new Checkbox(agreeRowLeft, agreeRowTop, checkboxSize, checkboxSize, new TextComponent(""),
            agreeAndAgeCheck != null && agreeAndAgeCheck.m_93840_());
        this.m_142416_(agreeAndAgeCheck);

        // The scrollable area starts 16 pixels below the agreement row, so a taller wrapped label
        // pushes the terms down.
        int afterAgreementGap = agreeRowTop + agreementRowHeight + GAP_AFTER_CHECKBOX;
        this.contentTop = afterAgreementGap;
        // 56 pixels are kept free at the bottom for the buttons and the error line. On a very
        // short screen the height is forced up to five lines (60 pixels).
        this.contentHeight = this.f_96544_ - afterAgreementGap - 56;
        if (this.contentHeight < LINE_HEIGHT * 5) this.contentHeight = LINE_HEIGHT * 5;
        this.contentLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2 + CONTENT_PADDING;
        // The text stops at centre + 138, 12 pixels left of the scrollbar column, which starts at
        // centre + 150.
        this.contentRight = this.f_96543_ / 2 + PANEL_WIDTH / 2 - CONTENT_PADDING - SCROLLBAR_WIDTH - 4;
        this.scrollbarTop = this.contentTop;
        this.scrollbarHeight = contentHeight;
        // Integer division drops a partial last row. For example, a 200-pixel area shows 16 lines,
        // and with 40 wrapped lines maxScroll becomes 24.
        int linesVisible = this.contentHeight / LINE_HEIGHT;
        this.maxScroll = Math.max(0, wrappedLines.size() - linesVisible);
        // Because the offset is reset here, running this again on a resize returns the text to the
        // top.
        this.scrollOffset = 0;

        // The two 150-wide buttons sit 4 pixels either side of centre and 32 pixels above the
        // bottom edge.
        continueButton = new Button(this.f_96543_ / 2 - 154, this.f_96544_ - 32, 150, 20,
                new TextComponent("Continue to Registration"), this::onContinue);
        this.m_142416_(continueButton);
        disconnectButton = new Button(this.f_96543_ / 2 + 4, this.f_96544_ - 32, 150, 20,
                new TranslatableComponent("menu.disconnect"), this::onDisconnect);
        this.m_142416_(disconnectButton);
    }

    private void onContinue(Button b) {
        // Without the agreement row ticked, the screen stays open and shows the error instead of
        // moving on.
        if (!agreeAndAgeCheck.m_93840_()) {
            this.tosError = new TextComponent("Please accept the Terms of Service to continue.");
            return;
        }
        this.tosError = null;
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new RegistrationScreen());
        }
    }

    private void onDisconnect(Button b) {
        // Nothing happens unless f_96541_ and its m_91403_ result are both non-null; the
        // translated declined-terms reason is passed to the final call of the chain.
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_6198_().m_129507_(
                    new TranslatableComponent("screen.dalvibex.declined_tos"));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed here, so the base screen never gets it and cannot close this screen
        // from the keyboard.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel region spans the full panel width around the text and scrollbar, but only the
        // text's vertical extent.
        if (mouseX >= contentLeft - CONTENT_PADDING && mouseX <= contentRight + CONTENT_PADDING + SCROLLBAR_WIDTH &&
                mouseY >= contentTop && mouseY <= contentTop + contentHeight) {
            // Each wheel event moves exactly one line whatever its magnitude; a positive delta
            // moves toward the top.
            scrollOffset -= (int) Math.signum(delta);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // This must match the scrollbar x used in m_6305_, or clicks and drawing drift apart.
        int scrollbarLeft = this.f_96543_ / 2 + PANEL_WIDTH / 2 - SCROLLBAR_WIDTH - 4;
        // Track clicks are taken only with button 0 and only when there is something to scroll;
        // the offset jumps straight to the clicked fraction.
        if (maxScroll > 0 && button == 0 && mouseX >= scrollbarLeft && mouseX <= scrollbarLeft + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarTop && mouseY <= scrollbarTop + scrollbarHeight) {
            draggingScroll = true;
            updateScrollFromMouse(mouseY);
            return true;
        }
        // Click on agreement row toggles checkbox
        int agreeRowTop = 40;
        int agreeRowLeft = this.f_96543_ / 2 - (PANEL_WIDTH - CONTENT_PADDING * 2) / 2;
        // The area includes the checkbox itself, so clicks on the box are handled here before the
        // base handler sees them.
        if (button == 0 && mouseX >= agreeRowLeft && mouseX <= agreeRowLeft + (PANEL_WIDTH - CONTENT_PADDING * 2) &&
                mouseY >= agreeRowTop && mouseY < agreeRowTop + agreementRowHeight) {
            // Rather than toggling in place, a new checkbox with the inverted value is built at
            // the old one's position, and the old one is handed to m_169411_ first.
            this.m_169411_(agreeAndAgeCheck);
            boolean newVal = !agreeAndAgeCheck.m_93840_();
            agreeAndAgeCheck = new Checkbox(agreeAndAgeCheck.f_93620_, agreeAndAgeCheck.f_93621_, 20, 20, new TextComponent(""), newVal);
            this.m_142416_(agreeAndAgeCheck);
            // Ticking clears any earlier error; unticking leaves the error unset.
            if (newVal) this.tosError = null;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) draggingScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScroll && maxScroll > 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    private void updateScrollFromMouse(double mouseY) {
        // The pointer is mapped linearly over the track. For example, with a 200-pixel track and
        // maxScroll 24, a point 50 pixels down gives 0.25 * 24 = 6.
        double frac = (mouseY - scrollbarTop) / scrollbarHeight;
        frac = Math.max(0, Math.min(1, frac));
        scrollOffset = (int) Math.round(frac * maxScroll);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int panelTop = 20;
        // The panel spans from y 20 to 40 pixels above the bottom, enclosing the title, the
        // agreement row and the text area.
        int panelBottom = this.f_96544_ - 40;
        int panelHeight = panelBottom - panelTop;

        // Panel background
        m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelBottom, 0xE0101010);
        // 1px outline
        m_93172_(poseStack, panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + 1, 0xFF404040);
        m_93172_(poseStack, panelLeft, panelBottom - 1, panelLeft + PANEL_WIDTH, panelBottom, 0xFF404040);
        m_93172_(poseStack, panelLeft, panelTop, panelLeft + 1, panelBottom, 0xFF404040);
        m_93172_(poseStack, panelLeft + PANEL_WIDTH - 1, panelTop, panelLeft + PANEL_WIDTH, panelBottom, 0xFF404040);

        // Title
        m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, TITLE_TOP, 0xFFFFFF);

        // Agreement row: text wraps within panel, checkbox at left
        int agreeRowTop = 40;
        if (agreementLabelLines != null && !agreementLabelLines.isEmpty()) {
            for (int i = 0; i < agreementLabelLines.size(); i++) {
                this.f_96547_.m_92877_(poseStack, agreementLabelLines.get(i), agreementLabelLeft, agreeRowTop + 2 + i * LINE_HEIGHT, 0xE0E0E0);
            }
        }
        if (tosError != null && !tosError.getString().isEmpty()) {
            // The error is centred 44 pixels above the bottom, just above the buttons at height -
            // 32.
            m_93215_(poseStack, this.f_96547_, tosError, this.f_96543_ / 2, this.f_96544_ - 44, 0xFF6666);
        }

        // Scrollable TOS area with scissor
        if (wrappedLines != null && !wrappedLines.isEmpty()) {
            // Each GUI coordinate is scaled by the m_85449_ factor, and the y value is measured
            // from the bottom: the scaled bottom edge contentTop + contentHeight is subtracted
            // from the m_85442_ value.
            RenderSystem.m_69488_(
                    (int) (contentLeft * this.f_96541_.m_91268_().m_85449_()),
                    (int) (this.f_96541_.m_91268_().m_85442_() - (contentTop + contentHeight) * this.f_96541_.m_91268_().m_85449_()),
                    (int) ((contentRight - contentLeft) * this.f_96541_.m_91268_().m_85449_()),
                    (int) (contentHeight * this.f_96541_.m_91268_().m_85449_()));
            int linesVisible = contentHeight / LINE_HEIGHT;
            int start = scrollOffset;
            // The loop stops early near the end of the text; at maxScroll the last line lands on
            // the last visible row.
            for (int i = 0; i < linesVisible && (start + i) < wrappedLines.size(); i++) {
                this.f_96547_.m_92877_(poseStack, wrappedLines.get(start + i), contentLeft, contentTop + i * LINE_HEIGHT, 0xCCCCCC);
            }
            // The clip is turned off before the scrollbar and widgets are drawn, so they are not
            // cut to the text area.
            RenderSystem.m_69471_();

            // Scrollbar: track + thumb
            if (maxScroll > 0) {
                int scrollbarLeft = this.f_96543_ / 2 + PANEL_WIDTH / 2 - SCROLLBAR_WIDTH - 4;
                m_93172_(poseStack, scrollbarLeft, scrollbarTop, scrollbarLeft + SCROLLBAR_WIDTH, scrollbarTop + scrollbarHeight, 0xFF2A2A2A);
                // The thumb length is proportional to the visible share of lines but at least 20
                // pixels: 16 of 40 lines on a 200-pixel track gives 80.
                int thumbHeight = Math.max(20, (scrollbarHeight * linesVisible) / wrappedLines.size());
                int thumbRange = scrollbarHeight - thumbHeight;
                // The thumb moves over the remaining range. For example, with offset 6 of 24 and a
                // range of 120, thumbY sits 30 pixels below the track top.
                int thumbY = scrollbarTop + (maxScroll == 0 ? 0 : (scrollOffset * thumbRange) / maxScroll);
                m_93172_(poseStack, scrollbarLeft + 1, thumbY, scrollbarLeft + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFF606060);
            }
        }

        // This call comes last so the buttons and checkbox are drawn over the panel.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
