/*
 * Shows an admin view of one account entry from AdminListPacket and sends moderation packets for
 * that account. m_7856_ builds the buttons from the entry's approval status, ban flag and
 * delete-confirm state. Approve, deny, ban, unban, the alternative-name toggle and confirmed
 * delete each send one packet on DalviBexPackets.CHANNEL and then pass parent to
 * f_96541_.m_91152_. The password and alternative-name editors open their own screens instead.
 * m_6305_ draws label/value rows through drawLineInRange, shifted by scrollOffset, and the wheel,
 * click and drag handlers share scrollOffset and scrollbarDragging, with all scroll limits derived
 * from getTotalContentHeight and getVisibleContentHeight.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.db.Account;
import com.dalvibex.network.AdminApprovePacket;
import com.dalvibex.network.AdminBanPacket;
import com.dalvibex.network.AdminDeletePlayerPacket;
import com.dalvibex.network.AdminDenyPacket;
import com.dalvibex.network.AdminListPacket;
import com.dalvibex.network.AdminSetUseDiscordPacket;
import com.dalvibex.network.AdminUnbanPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.Mth;

/**
 * Detailed information about a single user.
 * Shows: Approve, Deny, Ban, Unban, Reset password, Set alternative username, Delete player.
 * Content area (under title) is scrollable when it does not fit on screen.
 */
public class PlayerDetailScreen extends Screen {

    /**
     * Left inset for labels and right inset for the scrollbar; the value column starts at PADDING
     * + LABEL_WIDTH = 152 px.
     */
    private static final int PADDING = 12;
    private static final int LINE_HEIGHT = 14;
    private static final int LABEL_WIDTH = 140;
    /**
     * First y of the scrollable rows, below the title drawn at y 10; it is also the scrollbar
     * track top.
     */
    private static final int CONTENT_TOP = 32;
    /** Scrollbar width (must be > 1 so thumb 1px inset does not disappear). */
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * Pixels moved per wheel notch, regardless of the wheel delta's size.
     */
    private static final int SCROLL_DELTA = 24;

    /**
     * May be null; then only a Close button is built and m_6305_ stops after the title.
     */
    private final AdminListPacket.Entry entry;
    private final Screen parent;
    /** Vertical scroll offset in pixels (0 = top of content). */
    private int scrollOffset = 0;
    /** When true, show Cancel / Confirm delete buttons instead of Delete player. */
    private boolean showDeleteConfirm;

    /** True while the scrollbar is being dragged with the mouse. */
    private boolean scrollbarDragging = false;

    public PlayerDetailScreen(AdminListPacket.Entry entry, Screen parent) {
        // With a null entry the title reads "Player: ?" instead of throwing.
        super(new TextComponent("Player: " + (entry != null ? entry.username : "?")));
        this.entry = entry;
        this.parent = parent;
        this.showDeleteConfirm = false;
    }

    public Screen getParent() {
        return parent;
    }

    @Override
    protected void m_7856_() {
        // Every other branch reads entry fields, so a null entry must return here.
        if (entry == null) {
            m_142416_(new Button(f_96543_ / 2 - 50, f_96544_ / 2 - 10, 100, 20, new TextComponent("Close"), b -> m_7379_()));
            return;
        }
        // Buttons: Close, Approve/Deny or Ban/Unban, Reset password, Use alternative name, Set alternative username, Delete player
        int btnY = f_96544_ - 28;
        // Button rows are 24 px apart (f_96544_ - 28, -52, -76, -100); the content area ends at
        // f_96544_ - 104, just above the highest row.
        int btnYRow2 = f_96544_ - 52;
        int btnYRow3 = f_96544_ - 76;
        int btnYRow4 = f_96544_ - 100;
        m_142416_(new Button(f_96543_ / 2 - 105, btnY, 100, 20, new TextComponent("Close"), b -> m_7379_()));
        // Pending accounts get only Approve and Deny; ban, password, name and delete controls
        // appear only once the account is no longer pending.
        boolean isPending = (entry.approvalStatus == Account.STATUS_PENDING);
        if (isPending) {
            m_142416_(new Button(f_96543_ / 2 + 5, btnY, 100, 20, new TextComponent("Approve"), b -> approve()));
            m_142416_(new Button(f_96543_ / 2 - 105, btnYRow2, 100, 20, new TextComponent("Deny"), b -> deny()));
        } else {
            if (entry.banned) {
                m_142416_(new Button(f_96543_ / 2 + 5, btnY, 100, 20, new TextComponent("Unban"), b -> unban()));
            } else {
                m_142416_(new Button(f_96543_ / 2 + 5, btnY, 100, 20, new TextComponent("Ban"), b -> ban()));
            }
            m_142416_(new Button(f_96543_ / 2 - 105, btnYRow2, 100, 20, new TextComponent("Reset password"), b -> openResetPassword()));
            // The label reflects the state sent by AdminListPacket; toggleUseDiscord sends its
            // negation.
            m_142416_(new Button(f_96543_ / 2 + 5, btnYRow2, 100, 20, new TextComponent(entry.useDiscordDisplayName ? "Alt. name: On" : "Alt. name: Off"), b -> toggleUseDiscord()));
            m_142416_(new Button(f_96543_ / 2 - 105, btnYRow3, 100, 20, new TextComponent("Set alternative username"), b -> openSetAltName()));
            // The delete flow needs two clicks: the first swaps in a fourth row with Cancel and
            // Confirm delete.
            if (!showDeleteConfirm) {
                m_142416_(new Button(f_96543_ / 2 + 5, btnYRow3, 100, 20, new TextComponent("Delete player"), b -> showDeleteConfirm()));
            } else {
                m_142416_(new Button(f_96543_ / 2 - 105, btnYRow4, 100, 20, new TextComponent("Cancel"), b -> cancelDeleteConfirm()));
                m_142416_(new Button(f_96543_ / 2 + 5, btnYRow4, 100, 20, new TextComponent("Confirm delete"), b -> confirmDeletePlayer()));
            }
        }
    }

    private void approve() {
        DalviBexPackets.CHANNEL.sendToServer(new AdminApprovePacket(entry.uuid));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private void deny() {
        DalviBexPackets.CHANNEL.sendToServer(new AdminDenyPacket(entry.uuid));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private void openSetAltName() {
        if (f_96541_ != null) {
            // A null or empty alternative name is passed on as "", so the editor opens with an
            // empty field.
            String current = entry.discord != null && !entry.discord.isEmpty() ? entry.discord : "";
            f_96541_.m_91152_(new AdminSetAltNameScreen(entry.uuid, entry.username, current, this));
        }
    }

    private void openResetPassword() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(new AdminResetPasswordScreen(entry.uuid, entry.username, parent));
        }
    }

    private void toggleUseDiscord() {
        // Sends the inverse of the current flag, so the value shown here is only updated when the
        // list is fetched again.
        DalviBexPackets.CHANNEL.sendToServer(new AdminSetUseDiscordPacket(entry.uuid, !entry.useDiscordDisplayName));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private void ban() {
        DalviBexPackets.CHANNEL.sendToServer(new AdminBanPacket(entry.uuid, entry.username));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private void unban() {
        DalviBexPackets.CHANNEL.sendToServer(new AdminUnbanPacket(entry.uuid));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private void showDeleteConfirm() {
        showDeleteConfirm = true;
        // showDeleteConfirm must be set before m_7856_ runs, because m_7856_ reads it to choose
        // which buttons to add; m_169413_ runs first, before the buttons are added again.
        m_169413_();
        m_7856_();
    }

    private void cancelDeleteConfirm() {
        showDeleteConfirm = false;
        m_169413_();
        m_7856_();
    }

    private void confirmDeletePlayer() {
        DalviBexPackets.CHANNEL.sendToServer(new AdminDeletePlayerPacket(entry.uuid));
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    private int getVisibleContentHeight() {
        // Same bound as in m_6305_; at f_96544_ = 240 this gives 136 - 32 = 104 px of visible
        // rows.
        int contentBottom = f_96544_ - 104;
        return Math.max(0, contentBottom - CONTENT_TOP);
    }

    private int getTotalContentHeight() {
        if (entry == null) return 0;
        // Nine rows are always drawn, plus one when a timezone is present. The extra 4 matches the
        // gap added after Status in rendering. Example: with no timezone, 9 * 14 + 4 = 130 px.
        // This must be updated whenever rows are added or removed in rendering.
        int lineCount = 9 + (entry.lastTimezone != null && !entry.lastTimezone.isEmpty() ? 1 : 0);
        return lineCount * LINE_HEIGHT + 4;
    }

    /**
     * Keeps the first character of the local part, then "***" and the domain, including '@'. A
     * one-character local part becomes "****" plus the domain. A missing '@', or one in first
     * position, yields "***", and null or empty yields "-".
     */
    private static String maskEmail(String email) {
        if (email == null || email.isEmpty()) return "-";
        int at = email.indexOf('@');
        if (at <= 0) return "***";
        String local = email.substring(0, at);
        String domain = email.substring(at);
        if (local.length() <= 1) return "****" + domain;
        return local.charAt(0) + "***" + domain;
    }

    /**
     * Example: total 130 px and visible 104 px give a maximum offset of 26; content that fits
     * gives 0, which turns scrolling and the scrollbar off.
     */
    private int getMaxScrollOffset() {
        int totalH = getTotalContentHeight();
        int visibleH = getVisibleContentHeight();
        return Math.max(0, totalH - visibleH);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        m_7333_(poseStack);
        m_93172_(poseStack, 0, 0, f_96543_, f_96544_, 0xE0101010);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        m_93215_(poseStack, f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        if (entry == null) return;

        // Re-bounded every frame because the visible height follows f_96544_, so a taller screen
        // can shrink the maximum below a stored offset.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, getMaxScrollOffset());

        // Must stay equal to the bound used by getVisibleContentHeight, or rows and the scrollbar
        // track would disagree.
        int contentBottom = f_96544_ - 104;
        int y = CONTENT_TOP;
        // Draw fields only within content area (CONTENT_TOP .. contentBottom) so buttons never get text on them
        drawLineInRange(poseStack, "Username", entry.username, y, contentBottom);
        y += LINE_HEIGHT;
        drawLineInRange(poseStack, "UUID", entry.uuid, y, contentBottom);
        y += LINE_HEIGHT;
        drawLineInRange(poseStack, "Email", maskEmail(entry.email), y, contentBottom);
        y += LINE_HEIGHT;
        drawLineInRange(poseStack, "Alternative username", entry.discord != null && !entry.discord.isEmpty() ? entry.discord : "-", y, contentBottom);
        y += LINE_HEIGHT;
        drawLineInRange(poseStack, "Birth year", entry.birthYear > 0 ? String.valueOf(entry.birthYear) : "-", y, contentBottom);
        y += LINE_HEIGHT;
        String statusStr = entry.banned ? "Banned" : (entry.approvalStatus == Account.STATUS_PENDING ? "Pending" : "Active");
        drawLineInRange(poseStack, "Status", statusStr, y, contentBottom);
        y += LINE_HEIGHT;
        // Extra gap after Status; getTotalContentHeight counts these 4 px.
        y += 4;
        drawLineInRange(poseStack, "Country", entry.lastCountry != null ? entry.lastCountry : "-", y, contentBottom);
        y += LINE_HEIGHT;
        drawLineInRange(poseStack, "Last login", entry.lastLoginAt != null ? entry.lastLoginAt : "-", y, contentBottom);
        y += LINE_HEIGHT;
        if (entry.lastTimezone != null && !entry.lastTimezone.isEmpty()) {
            drawLineInRange(poseStack, "Timezone", entry.lastTimezone, y, contentBottom);
            y += LINE_HEIGHT;
        }
        drawLineInRange(poseStack, "Use alternative name", entry.useDiscordDisplayName ? "Yes" : "No", y, contentBottom);

        // Scrollbar on right
        drawScrollbar(poseStack);
    }

    /** Draw a line only if it overlaps [CONTENT_TOP, contentBottom). Prevents text on buttons. Long values are truncated on narrow screens. */
    private void drawLineInRange(PoseStack poseStack, String label, String value, int contentY, int contentBottom) {
        // Rows are laid out in content coordinates, and subtracting scrollOffset moves them up as
        // the user scrolls down.
        int screenY = contentY - scrollOffset;
        // Rows wholly outside the area are skipped, but a partly overlapping row is still drawn
        // whole. For example, at screenY 20 it spans 20..34 and crosses CONTENT_TOP, so it is
        // drawn.
        if (screenY + LINE_HEIGHT <= CONTENT_TOP || screenY >= contentBottom) return;
        int left = PADDING;
        int valueX = left + LABEL_WIDTH;
        // Above 360 px the value is drawn untruncated; at or below it, long values are shortened.
        boolean singleLine = f_96543_ > 160 + 200;
        if (singleLine) {
            f_96547_.m_92883_(poseStack, label + ":", left, screenY, 0xA0A0A0);
            String valueStr = value != null ? value : "-";
            f_96547_.m_92883_(poseStack, valueStr, valueX, screenY, 0xFFFFFF);
        } else {
            f_96547_.m_92883_(poseStack, label + ":", left, screenY, 0xA0A0A0);
            String displayVal = value != null ? value : "-";
            // Space left of the scrollbar. At f_96543_ = 300 this is 300 - 152 - 8 - 12 = 128 px;
            // if it is not positive, the full value is drawn.
            int maxValWidth = f_96543_ - valueX - SCROLLBAR_WIDTH - PADDING;
            if (maxValWidth > 0 && f_96547_.m_92895_(displayVal) > maxValWidth) {
                // m_92834_ receives the room left after the ellipsis width from m_92895_, so the
                // value plus "…" fits maxValWidth.
                displayVal = f_96547_.m_92834_(displayVal, maxValWidth - f_96547_.m_92895_("…")) + "…";
            }
            f_96547_.m_92883_(poseStack, displayVal, valueX, screenY, 0xFFFFFF);
        }
    }

    private void drawScrollbar(PoseStack poseStack) {
        int maxScroll = getMaxScrollOffset();
        // No track or thumb when all rows fit.
        if (maxScroll <= 0) return;

        int x = f_96543_ - PADDING - SCROLLBAR_WIDTH;
        int top = CONTENT_TOP;
        int trackH = getVisibleContentHeight();
        // Track background (dark)
        m_93172_(poseStack, x, top, x + SCROLLBAR_WIDTH, top + trackH, 0xFF404040);
        int totalH = getTotalContentHeight();
        // The thumb is proportional to the visible share, with at least 20 px. Example: track 104,
        // total 130 gives 104 * 104 / 130 = 83 px.
        int thumbH = Math.max(20, trackH * trackH / totalH);
        int maxThumbTop = top + trackH - thumbH;
        // Maps offset 0..maxScroll linearly onto the track. With offset 26 of 26, track 104 and
        // thumb 83, the top is 32 + 26 * 21 / 26 = 53, which equals maxThumbTop.
        int thumbTop = maxScroll > 0 ? top + scrollOffset * (trackH - thumbH) / maxScroll : top;
        thumbTop = Mth.m_14045_(thumbTop, top, maxThumbTop);
        // Thumb (gray fill)
        m_93172_(poseStack, x + 1, thumbTop, x + SCROLLBAR_WIDTH - 1, thumbTop + thumbH, 0xFF808080);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxScroll = getMaxScrollOffset();
        if (maxScroll <= 0) return false;
        // Only the sign of delta counts: a positive delta moves 24 px toward the top and a
        // negative one 24 px down, bounded to 0..maxScroll.
        scrollOffset = Mth.m_14045_(scrollOffset - (int) Math.signum(delta) * SCROLL_DELTA, 0, maxScroll);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && entry != null) {
            int scrollbarX = f_96543_ - PADDING - SCROLLBAR_WIDTH;
            int scrollbarTop = CONTENT_TOP;
            int scrollbarH = getVisibleContentHeight();
            int maxScroll = getMaxScrollOffset();
            // The hit box is inclusive on all edges and only exists while scrolling is possible; a
            // hit starts a drag and jumps the offset to the click position at once.
            if (maxScroll > 0 && mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH && mouseY >= scrollbarTop && mouseY <= scrollbarTop + scrollbarH) {
                scrollbarDragging = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }
        // Clicks outside the scrollbar go to the superclass handler, so the buttons still receive
        // them.
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void updateScrollFromMouse(double mouseY) {
        int scrollbarTop = CONTENT_TOP;
        int scrollbarH = getVisibleContentHeight();
        int maxScroll = getMaxScrollOffset();
        if (maxScroll <= 0 || scrollbarH <= 0) return;
        // Position within the track as a fraction. Example: track 104 and mouseY 84 give (84 - 32)
        // / 104 = 0.5, so the offset becomes round(0.5 * 26) = 13.
        double t = (mouseY - scrollbarTop) / scrollbarH;
        t = Mth.m_14008_(t, 0.0, 1.0);
        scrollOffset = Mth.m_14045_((int) Math.round(t * maxScroll), 0, maxScroll);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only the left-button release ends a drag started in m_6375_.
        if (button == 0) scrollbarDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, the offset follows the pointer's y even outside the track; the fraction
        // is bounded to 0..1.
        if (scrollbarDragging && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void m_7379_() {
        // Without a parent, null is passed to m_91152_.
        if (f_96541_ != null && parent != null) {
            f_96541_.m_91152_(parent);
        } else if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }
}
