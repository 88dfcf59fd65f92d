/*
 * Shows the player list sent to the client as a scrollable admin panel, and lets the admin narrow
 * it, open one player, or ask the server for the terms and settings editors. The entries list is
 * fixed at construction. applyPlayerFilter derives rows from it using the current status tab and
 * search text, and hands them to the inner AdminListPanel, which owns scrolling, drawing and click
 * handling. The tick override re-runs the filter whenever the search text changes, and a click on
 * a player row calls back into openPlayerDetail. onSaveResult stores a coloured status line that
 * the render method shows until its tick counter runs out.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.AdminListPacket;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.RequestAdminConfigPacket;
import com.dalvibex.network.RequestAdminTOSPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.Mth;

/**
 * Admin menu: scrollable player list grouped into timezone sections, with rows
 * [Country] [Status] [Username] [Alt] [Last login]. Search and status filters are applied on
 * the client via {@link #applyPlayerFilter()} — no server traffic.
 * Clicking a row opens the player detail screen.
 */
public class AdminScreen extends Screen {

    /**
     * Vertical layout in pixels: the title is drawn at y 8 and the filter bar starts at y 28.
     * Every list row, header or player, is 22 px tall.
     */
    private static final int TITLE_TOP       = 8;
    private static final int CONTENT_TOP     = 28;
    private static final int ROW_HEIGHT      = 22;
    /**
     * Number of m_96624_ calls that a message from onSaveResult stays visible; each call takes one
     * off statusTicks.
     */
    private static final int STATUS_DURATION_TICKS = 120;

    /**
     * Value of approvalStatus that marks an unapproved player; both the filter and the row status
     * label compare against it.
     */
    private static final int PENDING_STATUS = 0;
    /**
     * Section name used for entries whose lastTimezone is null or empty.
     */
    private static final String TIMEZONE_LOCAL = "Local";

    /** Convert ISO 3166-1 alpha-2 country code to flag emoji. Returns "" if code is too short/invalid. */
    private static String countryCodeToFlagEmoji(String code) {
        if (code == null || code.length() < 2) return "";
        String c = code.trim().toUpperCase(java.util.Locale.ROOT);
        // Length is checked again after trimming, so an input such as " d" also yields "".
        if (c.length() != 2) return "";
        if ("UK".equals(c)) c = "GB"; // UK commonly mapped to GB for regional indicator display
        // Each letter A–Z is shifted to its Unicode regional indicator symbol, and a pair of those
        // renders as a flag. For example "de" becomes "DE": 'D' (0x44) plus the offset 0x1F1A5
        // gives U+1F1E9, and 'E' gives U+1F1EA.
        int offset = 0x1F1E6 - 'A';
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            char ch = c.charAt(i);
            // Any character outside A–Z, such as the digit in "D1", returns "" rather than half a
            // flag.
            if (ch < 'A' || ch > 'Z') return "";
            sb.appendCodePoint(ch + offset);
        }
        return sb.toString();
    }

    /** True when the client is connected to a local server (loopback); flags are hidden in that case. */
    private boolean isConnectedToLocalhost() {
        // Returns false at each missing link of the chain (no f_96541_, no handler, no connection)
        // and on any exception while reading the address, so flags stay visible in those cases.
        if (f_96541_ == null || f_96541_.m_91403_() == null) return false;
        net.minecraft.network.Connection conn = f_96541_.m_91403_().m_6198_();
        if (conn == null) return false;
        try {
            java.net.SocketAddress addr = conn.m_129523_();
            // Only IP socket addresses can be checked; any other address type counts as not local.
            if (!(addr instanceof java.net.InetSocketAddress inetAddr)) return false;
            return inetAddr.getAddress().isLoopbackAddress();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Full unfiltered list from the constructor, or an empty list when null was passed. Filtering
     * never changes it and only produces new row lists.
     */
    private final List<AdminListPacket.Entry> entries;
    /**
     * Decides whether the Pending tab button is shown.
     */
    private final boolean requireApproval;
    private final boolean geoEnabled;

    private AdminListPanel listPanel;
    private EditBox searchBox;
    private net.minecraft.client.gui.components.Button filterAllBtn;
    private net.minecraft.client.gui.components.Button filterActiveBtn;
    private net.minecraft.client.gui.components.Button filterBannedBtn;
    private net.minecraft.client.gui.components.Button filterPendingBtn;
    /** Tab: 0=All, 1=Active, 2=Banned, 3=Pending */
    private int statusFilter = 0;
    /**
     * Set by onSaveResult and drawn at the bottom while statusTicks is above zero; statusSuccess
     * picks green or red.
     */
    private String statusMessage;
    private boolean statusSuccess;
    private int statusTicks;

    public AdminScreen(List<AdminListPacket.Entry> entries, boolean requireApproval, boolean geoEnabled) {
        super(new TextComponent("DalviBex Admin"));
        this.entries = entries != null ? entries : List.of();
        this.requireApproval = requireApproval;
        this.geoEnabled = geoEnabled;
    }

    @Override
    protected void m_7856_() {
        // The bottom 36 px are left for the Edit buttons and the status line. With a height of 240
        // the list starts at y 54 (28 + 22 + 4) and is 240 − 36 − 54 − 4 = 146 px tall.
        int contentBottom = this.f_96544_ - 36;
        int filterBarTop = CONTENT_TOP;
        int filterBarHeight = 22;
        int listTop = filterBarTop + filterBarHeight + 4;
        int listHeight = contentBottom - listTop - 4;

        // A new panel is made on every build, so its scroll position starts at zero again; its
        // rows are filled in by the filter calls at the end of this method.
        listPanel = new AdminListPanel(0, listTop, this.f_96543_, listHeight, this);
        this.m_142416_(listPanel);

        // Search (left side)
        // Init runs again on return from a player's detail or a resize; the query is carried over.
        String query = searchBox != null ? searchBox.m_94155_() : "";
        searchBox = new EditBox(this.f_96547_, 10, filterBarTop, 160, 18, new TextComponent("Search"));
        searchBox.m_94199_(128);
        searchBox.m_94144_(query);
        this.m_142416_(searchBox);
        // Status filter buttons; Pending is only shown when approval is required
        int filterBtnW = 52;
        int filterX = 180;
        // Buttons are 52 px wide with 2-px gaps, starting just right of the 160-px search box: All
        // at x 180, Active at 234, Banned at 288 and Pending at 342.
        filterAllBtn = this.m_142416_(new net.minecraft.client.gui.components.Button(filterX, filterBarTop, filterBtnW, 18, new TextComponent("All"), b -> setStatusFilter(0)));
        filterActiveBtn = this.m_142416_(new net.minecraft.client.gui.components.Button(filterX + filterBtnW + 2, filterBarTop, filterBtnW, 18, new TextComponent("Active"), b -> setStatusFilter(1)));
        filterBannedBtn = this.m_142416_(new net.minecraft.client.gui.components.Button(filterX + (filterBtnW + 2) * 2, filterBarTop, filterBtnW, 18, new TextComponent("Banned"), b -> setStatusFilter(2)));
        filterPendingBtn = this.m_142416_(new net.minecraft.client.gui.components.Button(filterX + (filterBtnW + 2) * 3, filterBarTop, filterBtnW, 18, new TextComponent("Pending"), b -> setStatusFilter(3)));
        filterPendingBtn.f_93624_ = requireApproval;
        // The server answers with the text, which opens the editor over this screen.
        this.m_142416_(new net.minecraft.client.gui.components.Button(10, this.f_96544_ - 24, 100, 20, new TextComponent("Edit terms"),
                b -> DalviBexPackets.CHANNEL.sendToServer(new RequestAdminTOSPacket())));
        this.m_142416_(new net.minecraft.client.gui.components.Button(114, this.f_96544_ - 24, 100, 20, new TextComponent("Edit settings"),
                b -> DalviBexPackets.CHANNEL.sendToServer(new RequestAdminConfigPacket())));

        // Resets the tab to All on each build, while the search text from the previous build is
        // kept.
        setStatusFilter(0);
        applyPlayerFilter();
    }

    /**
     * Stores the tab and rebuilds the rows. It then sets f_93623_ to false on the selected tab's
     * button and true on the others, so the chosen tab is the one whose flag differs.
     */
    private void setStatusFilter(int filter) {
        statusFilter = filter;
        applyPlayerFilter();
        filterAllBtn.f_93623_ = (filter != 0);
        filterActiveBtn.f_93623_ = (filter != 1);
        filterBannedBtn.f_93623_ = (filter != 2);
        if (filterPendingBtn != null) filterPendingBtn.f_93623_ = (filter != 3);
    }

    /** Applies status filter, search query, groups by timezone, sorts by username, and sets list data. Uses client-side checks only; no server traffic. */
    private void applyPlayerFilter() {
        // The query is trimmed and lower-cased, and each field below is lower-cased with the same
        // root locale, which makes matching a case-insensitive substring test. For example " Ber "
        // becomes "ber" and matches a lastTimezone of "Europe/Berlin".
        String q = searchBox != null ? searchBox.m_94155_().trim().toLowerCase(java.util.Locale.ROOT) : "";
        List<AdminListPacket.Entry> filtered = entries.stream()
                .filter(e -> {
                    // Status tests run first and reject an entry outright; only entries that pass
                    // them are checked against the query. Pending keeps banned entries whose
                    // approvalStatus is still 0, while Active excludes both banned and pending
                    // ones.
                    if (statusFilter == 3) { // Pending only: not yet approved (approvalStatus == 0)
                        if (e.approvalStatus != PENDING_STATUS) return false;
                    }
                    if (statusFilter == 1) { if (e.banned || e.approvalStatus == PENDING_STATUS) return false; } // Active only, as drawRow labels it
                    if (statusFilter == 2) { if (!e.banned) return false; } // Banned only
                    // An empty query keeps every entry that passed the status tab. Otherwise one
                    // matching field among the seven is enough, and null fields are skipped.
                    if (q.isEmpty()) return true;
                    if (e.username != null && e.username.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.email != null && e.email.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.discord != null && e.discord.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.fullName != null && e.fullName.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.lastIp != null && e.lastIp.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.uuid != null && e.uuid.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    if (e.lastTimezone != null && e.lastTimezone.toLowerCase(java.util.Locale.ROOT).contains(q)) return true;
                    return false;
                })
                .collect(java.util.stream.Collectors.toList());
        // Group by timezone (headers are not entries in the filter; only row data drives inclusion)
        Map<String, List<AdminListPacket.Entry>> byTz = new java.util.LinkedHashMap<>();
        for (AdminListPacket.Entry e : filtered) {
            String key = (e.lastTimezone != null && !e.lastTimezone.isEmpty()) ? e.lastTimezone : TIMEZONE_LOCAL;
            byTz.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        // Sort timezone sections and within each section by username
        java.util.Comparator<String> tzOrder = java.util.Comparator.naturalOrder();
        java.util.Comparator<AdminListPacket.Entry> byUsername = java.util.Comparator.comparing(
                e -> (e.username != null ? e.username : ""), String.CASE_INSENSITIVE_ORDER);
        // Mixed list in which a String header is added before its section's entries; the panel
        // tells headers from player rows by that type.
        List<Object> rows = new ArrayList<>();
        byTz.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(tzOrder))
                .forEach(e -> {
                    rows.add(e.getKey());
                    e.getValue().stream().sorted(byUsername).forEach(rows::add);
                });
        // Guards calls made before the panel has been created.
        if (listPanel != null) {
            listPanel.refreshEntries(rows);
        }
    }

    /**
     * Called by the list panel when a player row is clicked.
     */
    void openPlayerDetail(AdminListPacket.Entry entry) {
        if (this.f_96541_ != null)
            this.f_96541_.m_91152_(new PlayerDetailScreen(entry, AdminScreen.this));
    }

    /**
     * Shows the message for STATUS_DURATION_TICKS ticks; a later call replaces the text and
     * restarts the count.
     */
    public void onSaveResult(boolean success, String message) {
        this.statusMessage = message;
        this.statusSuccess = success;
        this.statusTicks = STATUS_DURATION_TICKS;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        // Dark translucent fill over the whole screen before the widgets are drawn on top of it.
        this.m_93172_(poseStack, 0, 0, this.f_96543_, this.f_96544_, 0xD0101010);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, TITLE_TOP, 0xFFFFFF);
        // The status line sits at height − 40, just above the Edit buttons at height − 24.
        if (statusTicks > 0 && statusMessage != null) {
            int color = statusSuccess ? 0xFF00FF00 : 0xFFFF6060;
            this.m_93208_(poseStack, this.f_96547_, statusMessage, this.f_96543_ / 2, this.f_96544_ - 40, color);
        }
    }

    /**
     * Last search text seen by m_96624_, so the filter re-runs only when the text actually
     * changes, not on every call.
     */
    private String lastSearchValue = "";

    @Override
    public void m_96624_() {
        // Polls the box instead of reacting to key events, so typing three characters between two
        // calls runs the filter only once.
        if (statusTicks > 0) statusTicks--;
        if (searchBox != null) {
            String v = searchBox.m_94155_();
            if (!v.equals(lastSearchValue)) {
                lastSearchValue = v;
                applyPlayerFilter();
            }
        }
    }

    @Override
    public void m_7379_() {
        // Passes null, which leaves the admin menu entirely instead of returning to a stored
        // parent screen.
        if (this.f_96541_ != null)
            this.f_96541_.m_91152_(null);
    }

    /** Scrollable list panel holding timezone section headers and player rows, with a draggable scrollbar. */
    private static final class AdminListPanel extends AbstractWidget {

        /**
         * LIST_PADDING insets the content from the panel edges, and the 8-px scrollbar sits at the
         * right edge. Each wheel notch moves 24 px, a little more than one 22-px row.
         */
        private static final int LIST_PADDING = 4;
        private static final int SCROLLBAR_WIDTH = 8;
        private static final int SCROLL_DELTA = 24;

        /** Column widths (pixels) for row content. */
        private static final int COLUMN_FLAG_WIDTH = 48;
        private static final int COLUMN_STATUS_WIDTH = 50;
        private static final int COLUMN_USERNAME_MAX = 100;
        private static final int COLUMN_ALT_MAX = 90;
        private static final int ROW_GAP = 6;

        private final AdminScreen parentScreen;
        private final int rowHeight;
        /** Either {@link String} (section header = timezone) or {@link AdminListPacket.Entry}. */
        private List<Object> rows = new ArrayList<>();
        /**
         * Pixels scrolled from the top. It is kept between 0 and getMaxScrollOffset by clamping on
         * refresh, render, wheel and drag.
         */
        private double scrollOffset = 0;
        /**
         * True from a left click in the scrollbar column until the left button is released; while
         * it is set, drag events move the scroll position.
         */
        private boolean scrollbarDragging = false;

        AdminListPanel(int x, int y, int width, int height, AdminScreen parentScreen) {
            super(x, y, width, height, TextComponent.f_131282_);
            this.parentScreen = parentScreen;
            this.rowHeight = ROW_HEIGHT;
        }

        void refreshEntries(List<Object> newRows) {
            // Copies the given list into a new one. The offset is clamped because a shorter list
            // can lower the maximum.
            this.rows = newRows != null ? new ArrayList<>(newRows) : new ArrayList<>();
            scrollOffset = Mth.m_14008_(scrollOffset, 0, getMaxScrollOffset());
        }

        private int getTotalContentHeight() {
            return rows.size() * rowHeight;
        }

        /**
         * Example: 30 rows are 660 px, so in a 400-px panel the maximum offset is 260. When
         * everything fits the result is 0, which disables wheel scrolling, dragging and the
         * scrollbar.
         */
        private int getMaxScrollOffset() {
            int viewport = this.f_93619_;
            return Math.max(0, getTotalContentHeight() - viewport);
        }

        private int getContentRight() {
            return this.f_93618_ - LIST_PADDING - SCROLLBAR_WIDTH;
        }

        private int getBarLeft() {
            return this.f_93618_ - LIST_PADDING - SCROLLBAR_WIDTH;
        }

        @Override
        public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
            // Clamped again here because the panel height or the row count may have changed since
            // the last clamp.
            scrollOffset = Mth.m_14008_(scrollOffset, 0, getMaxScrollOffset());

            int x = this.f_93620_;
            int y = this.f_93621_;
            int w = this.f_93618_;
            int h = this.f_93619_;
            int contentRight = getContentRight();
            int listY = y;
            int listBottom = y + h;

            m_93172_(poseStack, x, y, x + w, y + h, 0xFF101010);

            for (int i = 0; i < rows.size(); i++) {
                // Rows are placed by index minus the offset, and only rows overlapping the panel's
                // vertical span are drawn; a row that is partly in view is drawn in full.
                int rowTop = listY + i * rowHeight - (int) scrollOffset;
                if (rowTop + rowHeight > listY && rowTop < listBottom) {
                    Object item = rows.get(i);
                    // Hover covers the row from the panel's left edge to the start of the
                    // scrollbar column.
                    boolean hovered = mouseX >= x && mouseX < x + contentRight
                            && mouseY >= rowTop && mouseY < rowTop + rowHeight;
                    // Rows are either a section name (String) or a player Entry; any other object
                    // is skipped.
                    if (item instanceof String title) {
                        drawSectionHeader(poseStack, title, x + LIST_PADDING, rowTop, contentRight - LIST_PADDING);
                    } else if (item instanceof AdminListPacket.Entry entry) {
                        drawRow(poseStack, entry, x + LIST_PADDING, rowTop, contentRight - LIST_PADDING, hovered);
                    }
                }
            }

            drawScrollbar(poseStack);
        }

        /** Draws a section header (timezone name) spanning the row. */
        private void drawSectionHeader(PoseStack poseStack, String title, int left, int top, int contentRight) {
            int bg = 0xFF2A2A2A;
            m_93172_(poseStack, left, top, left + (contentRight - left), top + rowHeight, bg);
            Font font = parentScreen.f_96547_;
            String label = title != null ? title : "";
            int maxW = contentRight - left - 8;
            // Titles wider than the row less 8 px are cut so that the text plus the ellipsis fits.
            if (font.m_92895_(label) > maxW) {
                label = font.m_92834_(label, maxW - font.m_92895_("\u2026")) + "\u2026";
            }
            font.m_92883_(poseStack, label, left + 4, top + (rowHeight - font.f_92710_) / 2 + 1, 0xFFB0B0B0);
        }

        /** Fixed columns with gaps: [flag] [status] [username] [alt] [time]. */
        private void drawRow(PoseStack poseStack, AdminListPacket.Entry e, int left, int top, int contentRight, boolean hovered) {
            int x = left + LIST_PADDING;
            Font font = parentScreen.f_96547_;

            // Flag (hidden when connected to localhost or when no country is known)
            String flag = null;
            // The localhost check comes first, and lastCountry must have at least two characters.
            // A code that fails conversion yields "" and no flag.
            if (!parentScreen.isConnectedToLocalhost()) {
                if (e.lastCountry != null && e.lastCountry.length() >= 2) {
                    flag = countryCodeToFlagEmoji(e.lastCountry);
                }
            }
            // The flag column's 48 px are added only when a flag is drawn. In rows without one,
            // the status starts at the left edge and every later column moves left by 48 px.
            if (flag != null && !flag.isEmpty()) {
                font.m_92883_(poseStack, flag, x, top + 2, 0xFFFFFF);
                x += COLUMN_FLAG_WIDTH;
            }
            // Status: Pending (0), Banned (red), Active (green)
            String status = e.banned ? "Banned" : (e.approvalStatus == PENDING_STATUS ? "Pending" : "Active");
            int statusColor = e.banned ? 0xFFFF6060 : (e.approvalStatus == PENDING_STATUS ? 0xFFFFAA00 : 0xFF60FF60);
            font.m_92883_(poseStack, status, x, top + 2, statusColor);
            x += COLUMN_STATUS_WIDTH;

            // Username
            int rowContentRight = contentRight - ROW_GAP;
            String username = e.username != null ? e.username : "-";
            // Names wider than 100 px are cut to leave room for the ellipsis. The next column
            // always starts 106 px later, whatever the name's width.
            if (font.m_92895_(username) > COLUMN_USERNAME_MAX) {
                username = font.m_92834_(username, COLUMN_USERNAME_MAX - font.m_92895_("\u2026")) + "\u2026";
            }
            font.m_92883_(poseStack, username, x, top + 2, 0xFFFFFF);
            x += COLUMN_USERNAME_MAX + ROW_GAP;

            // Alt (alternative username); skip if empty
            if (e.discord != null && !e.discord.isEmpty()) {
                String alt = "Alt: " + e.discord;
                if (font.m_92895_(alt) > COLUMN_ALT_MAX) {
                    alt = font.m_92834_(alt, COLUMN_ALT_MAX - font.m_92895_("\u2026")) + "\u2026";
                }
                font.m_92883_(poseStack, alt, x, top + 2, 0xB0B0B0);
                x += COLUMN_ALT_MAX + ROW_GAP;
            }
            String lastLogin = (e.lastLoginAt != null && !e.lastLoginAt.isEmpty()) ? e.lastLoginAt : "-";
            // Last login uses whatever width is left and is dropped entirely when 20 px or less
            // remain. With 30 px left, for example, a longer value is cut to 30 px minus the
            // ellipsis.
            int remaining = rowContentRight - x;
            if (remaining > 20 && lastLogin != null) {
                if (font.m_92895_(lastLogin) > remaining) {
                    lastLogin = font.m_92834_(lastLogin, remaining - font.m_92895_("\u2026")) + "\u2026";
                }
                font.m_92883_(poseStack, lastLogin, x, top + 2, 0x808080);
            }

            // The highlight is drawn last, as a faint translucent white over the row's text.
            if (hovered) {
                m_93172_(poseStack, left, top, left + (contentRight - left), top + rowHeight, 0x20FFFFFF);
            }
        }

        private void drawScrollbar(PoseStack poseStack) {
            int maxScroll = getMaxScrollOffset();
            // No scrollbar is drawn when all rows fit.
            if (maxScroll <= 0) return;
            int x = this.f_93620_;
            int y = this.f_93621_;
            int h = this.f_93619_;
            int barLeft = x + getBarLeft();
            int barTop = y;
            int barHeight = h;
            m_93172_(poseStack, barLeft, barTop, barLeft + SCROLLBAR_WIDTH, barTop + barHeight, 0xFF404040);
            int totalHeight = getTotalContentHeight();
            // Thumb height is proportional to the visible share, with a minimum of 20 px. For
            // example, 400 visible of 660 gives 400 × 400 / 660 = 242 px, and an offset of 130
            // puts its top (400 − 242) × 130 / 260 = 79 px below the bar top.
            int thumbHeight = Math.max(20, barHeight * h / Math.max(1, totalHeight));
            int maxThumbY = barTop + barHeight - thumbHeight;
            int thumbY = maxScroll > 0 ? barTop + (int) (scrollOffset * (barHeight - thumbHeight) / maxScroll) : barTop;
            // The clamp keeps the thumb inside the track if rounding pushes it past either end.
            thumbY = Mth.m_14045_(thumbY, barTop, maxThumbY);
            m_93172_(poseStack, barLeft + 1, thumbY, barLeft + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFF808080);
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            // Returns false outside the panel or when nothing can scroll, so the event is not
            // reported as handled.
            if (!this.m_5953_(mouseX, mouseY)) return false;
            int maxScroll = getMaxScrollOffset();
            if (maxScroll <= 0) return false;
            // Only the wheel direction counts: any positive delta moves 24 px towards the top and
            // any negative one 24 px towards the bottom, whatever its size.
            scrollOffset = Mth.m_14008_(scrollOffset - (int) Math.signum(delta) * SCROLL_DELTA, 0, maxScroll);
            return true;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only left clicks inside the panel are handled.
            if (button != 0) return false;
            if (!this.m_5953_(mouseX, mouseY)) return false;

            int barLeft = this.f_93620_ + getBarLeft();
            // A click anywhere in the scrollbar column jumps the list to that point and starts a
            // drag; when nothing can scroll, the click is not handled.
            if (mouseX >= barLeft) {
                int maxScroll = getMaxScrollOffset();
                if (maxScroll > 0) {
                    scrollbarDragging = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
                return false;
            }

            // Converts the click to a content row. For example, panel top 54, mouse y 100 and
            // offset 30 give 76 px, which is row index 3.
            int logicalY = (int) (mouseY - this.f_93621_ + scrollOffset);
            int index = logicalY / rowHeight;
            if (index < 0 || index >= rows.size()) return false;
            Object item = rows.get(index);
            // Clicks on section headers are not handled and open nothing.
            if (item instanceof AdminListPacket.Entry entry) {
                parentScreen.openPlayerDetail(entry);
                return true;
            }
            return false;
        }

        private void updateScrollFromMouse(double mouseY) {
            int barTop = this.f_93621_;
            int barHeight = this.f_93619_;
            // Maps the pointer's place on the track straight to an offset, regardless of where on
            // the thumb it was grabbed. The track's middle gives 0.5 × 260 = 130 when the maximum
            // is 260, and points above or below the panel clamp to 0 or the maximum.
            double frac = (mouseY - barTop) / Math.max(1, barHeight);
            frac = Math.max(0.0, Math.min(1.0, frac));
            int maxScroll = getMaxScrollOffset();
            scrollOffset = Mth.m_14008_(frac * maxScroll, 0, maxScroll);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            // Ends a drag on left release; the event is still passed to super.
            if (button == 0) scrollbarDragging = false;
            return super.m_6348_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // While the scrollbar is being dragged, drag events go to updateScrollFromMouse even
            // if the pointer leaves the panel; otherwise super handles them.
            if (scrollbarDragging && button == 0) {
                updateScrollFromMouse(mouseY);
                return true;
            }
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public void m_142291_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }
}
