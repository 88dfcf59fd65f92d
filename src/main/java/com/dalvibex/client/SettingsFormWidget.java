/*
 * Edits a fixed list of settings keys as a scrollable form of label and value rows, with section
 * header rows between groups. setContent parses properties-style text into the values map and the
 * extraLines list, initDefaults fills any missing key, and getContent writes the known keys back
 * in FIELDS order, followed by the kept extra lines. Drawing, clicks, dragging and wheel scrolling
 * all walk displayRows from firstVisibleRow, the only scroll state, and every offset is a sum of
 * row heights. String fields are edited through one shared EditBox whose text reaches values only
 * through commitEdit, so a caller should commit before calling getContent.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.Mth;

/** Scrollable form editor for properties-style settings, grouped into sections. */
public class SettingsFormWidget extends AbstractWidget {

    /**
     * Field rows are taller than section rows; every offset below sums these two heights per
     * display row, so changing either one shifts drawing, hit testing and the scrollbar together.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int SECTION_ROW_HEIGHT = 18;
    private static final int PADDING = 6;
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * Caps the label text and, with an 8 pixel gap, sets where the value column starts.
     */
    private static final int LABEL_MAX_WIDTH = 140;
    private static final int VALUE_FIELD_WIDTH = 220;
    private static final int VALUE_FIELD_HEIGHT = 18;

    /**
     * BOOLEAN fields toggle on click and show Yes or No; STRING fields open the shared edit box.
     */
    public enum FieldType { STRING, BOOLEAN }

    private static final class FieldDef {
        final String key;
        final String label;
        final FieldType type;
        final String section;

        FieldDef(String key, String label, FieldType type, String section) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.section = section;
        }
    }

    /**
     * The list order is both the display order and the save order, and a field's list index is the
     * field index used by displayRows and editingFieldIndex. Fields of one section must be
     * adjacent, because a header row is added each time the section differs from the previous
     * field's.
     */
    private static final List<FieldDef> FIELDS = new ArrayList<>();

    static {
        // A null section is treated as General.
        FIELDS.add(new FieldDef("minAge", "Minimum age", FieldType.STRING, null));
        FIELDS.add(new FieldDef("requireApproval", "Require approval", FieldType.BOOLEAN, null));
        FIELDS.add(new FieldDef("smtpHost", "SMTP host", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("smtpPort", "SMTP port", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("smtpUseTls", "SMTP use TLS", FieldType.BOOLEAN, "SMTP"));
        FIELDS.add(new FieldDef("smtpUsername", "SMTP username", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("smtpPassword", "SMTP password", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("smtpFromAddress", "From address", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("smtpFromName", "From name", FieldType.STRING, "SMTP"));
        FIELDS.add(new FieldDef("geoAutoDownload", "Geo auto-download", FieldType.BOOLEAN, "Geolocation"));
        FIELDS.add(new FieldDef("maxmindAccountId", "MaxMind account ID", FieldType.STRING, "Geolocation"));
        FIELDS.add(new FieldDef("maxmindLicenseKey", "MaxMind license key", FieldType.STRING, "Geolocation"));
        FIELDS.add(new FieldDef("loginLogoPath", "Login logo path", FieldType.STRING, "Login"));
    }

    private final Font font;
    /**
     * Either a section header holding its title, or a field row pointing into FIELDS by index;
     * headers carry fieldIndex -1.
     */
    private static final class DisplayRow {
        final boolean isSection;
        final String sectionTitle;
        final int fieldIndex;
        DisplayRow(String sectionTitle) {
            this.isSection = true;
            this.sectionTitle = sectionTitle;
            this.fieldIndex = -1;
        }
        DisplayRow(int fieldIndex) {
            this.isSection = false;
            this.sectionTitle = null;
            this.fieldIndex = fieldIndex;
        }
    }
    private final List<DisplayRow> displayRows = new ArrayList<>();
    /**
     * Values are held as strings keyed by field key; boolean fields count as on only when the text
     * equals true, ignoring case.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * Loaded lines that are not known keys, kept in order and appended after the known keys on
     * save.
     */
    private final List<String> extraLines = new ArrayList<>();
    /**
     * Index into displayRows of the row drawn at the content top; the scroll position in pixels is
     * the total height of the rows before it, so scrolling always moves in whole rows.
     */
    private int firstVisibleRow;
    private int visibleRows;
    private boolean scrollbarDragging = false;

    private final EditBox editBox;
    /**
     * -1 means no field is being edited; otherwise the FIELDS index whose value the edit box
     * holds.
     */
    private int editingFieldIndex = -1;
    private int valueStartX;

    public SettingsFormWidget(Font font, int x, int y, int width, int height) {
        super(x, y, width, height, TextComponent.f_131282_);
        this.font = font;
        this.visibleRows = Math.max(1, (height - PADDING * 2) / ROW_HEIGHT);
        // The value column starts just after the label column, or further left when the widget is
        // too narrow to fit the value field, scrollbar and padding. Example: x 0 and width 600
        // give min(154, 358) = 154.
        this.valueStartX = Math.min(x + PADDING + LABEL_MAX_WIDTH + 8, x + width - VALUE_FIELD_WIDTH - SCROLLBAR_WIDTH - PADDING - 8);
        this.editBox = new EditBox(font, valueStartX, y + PADDING, VALUE_FIELD_WIDTH, VALUE_FIELD_HEIGHT, TextComponent.f_131282_);
        this.editBox.m_94194_(false);
        this.editBox.m_94199_(1024);
        buildDisplayRows();
        // A fresh widget starts with booleans set to true and strings empty.
        initDefaults();
    }

    private void buildDisplayRows() {
        displayRows.clear();
        // Starting from an empty string makes the first field always get a header, since every
        // section name, General included, differs from it. The current FIELDS yield four headers
        // (General, SMTP, Geolocation, Login) and 17 rows in all.
        String lastSection = "";
        for (int i = 0; i < FIELDS.size(); i++) {
            FieldDef f = FIELDS.get(i);
            String section = f.section != null ? f.section : "General";
            if (!section.equals(lastSection)) {
                displayRows.add(new DisplayRow("— " + section + " —"));
                lastSection = section;
            }
            displayRows.add(new DisplayRow(i));
        }
    }

    private void initDefaults() {
        for (FieldDef f : FIELDS) {
            // Only missing keys are filled, so values loaded by setContent are kept.
            if (!values.containsKey(f.key)) {
                if (f.type == FieldType.BOOLEAN) values.put(f.key, "true");
                else values.put(f.key, "");
            }
        }
    }

    public EditBox getEditBox() {
        return editBox;
    }

    public int getEditingFieldIndex() {
        return editingFieldIndex;
    }

    public void commitEdit() {
        // With nothing being edited this leaves values untouched, but it still clears the editing
        // state either way.
        if (editingFieldIndex >= 0 && editingFieldIndex < FIELDS.size()) {
            FieldDef f = FIELDS.get(editingFieldIndex);
            // The edit box text is stored as it stands, without the trimming setContent applies.
            values.put(f.key, editBox.m_94155_());
        }
        editingFieldIndex = -1;
        editBox.m_94194_(false);
    }

    /**
     * This replaces the edit box text without committing, so a caller should call commitEdit first
     * or the previous field's edits are lost; the click handler does so.
     */
    public void setEditingRow(int fieldIndex, String value) {
        editingFieldIndex = fieldIndex;
        // A null value shows as empty text.
        editBox.m_94144_(value != null ? value : "");
        editBox.m_94194_(true);
    }

    /**
     * Known keys go into values, and a repeated key keeps its last value. Keys and values are
     * trimmed. Blank and comment lines before the first line that is not a known key (an unknown
     * key or a line without '=') are dropped, since getContent writes its header and section
     * comments anew; from that line on, every line other than a known key is kept as it is. A
     * null input is treated as empty. Missing keys are then filled by initDefaults, and scrolling
     * resets to the top.
     */
    public void setContent(String propertiesText) {
        values.clear();
        extraLines.clear();
        if (propertiesText == null) propertiesText = "";
        // For text with CRLF endings each line keeps a carriage return; trim drops it for parsing,
        // but extra lines are stored untrimmed and keep it.
        String[] lines = propertiesText.split("\n");
        // Stays true until the first line that is neither blank, a comment nor a known key; after
        // that, blank and comment lines are kept too.
        boolean inKnown = true;
        for (String line : lines) {
            String t = line.trim();
            if (t.isEmpty()) {
                if (!inKnown) extraLines.add("");
                continue;
            }
            if (t.startsWith("#")) {
                if (!inKnown) extraLines.add(line);
                continue;
            }
            int eq = t.indexOf('=');
            if (eq >= 0) {
                String k = t.substring(0, eq).trim();
                // Only the first = splits the line, so a value may contain =: the line a = b = c
                // gives key a and value b = c, and key= gives an empty value.
                String v = (eq + 1 < t.length()) ? t.substring(eq + 1).trim() : "";
                // Keys are matched exactly and case-sensitively against the FIELDS keys.
                if (FIELDS.stream().map(f -> f.key).anyMatch(k::equals)) {
                    values.put(k, v);
                } else {
                    inKnown = false;
                    extraLines.add(line);
                }
            } else {
                inKnown = false;
                extraLines.add(line);
            }
        }
        // Keys absent from the text get defaults, so text lacking requireApproval shows it as
        // true.
        initDefaults();
        // Only scrolling resets here; an edit in progress keeps its field index and edit box text.
        firstVisibleRow = 0;
    }

    /** Returns content to save (known keys + extra lines). */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        // Comments are written anew on each save: this header, then one line for each named
        // section that has a case below.
        sb.append("# DalviBex config\n");
        String lastSection = null;
        for (FieldDef f : FIELDS) {
            String section = f.section != null ? f.section : "General";
            if (!section.equals(lastSection)) {
                // A blank line separates sections, but none goes before the first.
                if (lastSection != null) sb.append('\n');
                // General fields get no comment line, and neither does a section name not listed
                // below.
                if (f.section != null) {
                    if ("SMTP".equals(f.section)) sb.append("# SMTP (for forgot password)\n");
                    else if ("Geolocation".equals(f.section)) sb.append("# Geolocation\n");
                    else if ("Login".equals(f.section)) sb.append("# Login screen\n");
                }
                lastSection = section;
            }
            // Each value is written as key=value with no escaping, for example
            // requireApproval=true.
            String v = values.getOrDefault(f.key, "");
            sb.append(f.key).append('=').append(v).append('\n');
        }
        // Extra lines follow one blank line, each ending in its own newline, so a load and save
        // keeps them in order after the known keys.
        if (!extraLines.isEmpty()) {
            sb.append('\n');
            for (String e : extraLines) sb.append(e).append('\n');
        }
        return sb.toString();
    }

    private int getDisplayRowHeight(int displayIdx) {
        DisplayRow dr = displayRows.get(displayIdx);
        return dr.isSection ? SECTION_ROW_HEIGHT : ROW_HEIGHT;
    }

    private int getTotalHeight() {
        int h = 0;
        for (int i = 0; i < displayRows.size(); i++) h += getDisplayRowHeight(i);
        return h;
    }

    private int getVisibleRowsCount() {
        int count = 0;
        // Counts rows from firstVisibleRow until the content height is used up, including a last
        // row that is only partly shown.
        int remaining = f_93619_ - PADDING * 2;
        for (int i = firstVisibleRow; i < displayRows.size() && remaining > 0; i++) {
            int rowH = getDisplayRowHeight(i);
            remaining -= rowH;
            count++;
        }
        return count;
    }

    /** Y position (absolute, unscrolled) for display row at index displayIdx. */
    private int getRowYForDisplayIndex(int displayIdx) {
        int offset = 0;
        // Sums the heights of all rows above displayIdx; an index past the end gives the offset of
        // the list's end.
        for (int i = 0; i < displayIdx && i < displayRows.size(); i++) offset += getDisplayRowHeight(i);
        return f_93621_ + PADDING + offset;
    }

    /** Display index at content offset relY (0 = top of the first row). */
    private int getDisplayRowAt(int relY) {
        // An offset past the last row maps to the last row and a negative one to row 0. Example:
        // offset 20 passes the 18 high header and falls in row 1, which spans 18 to 40.
        int acc = 0;
        for (int i = 0; i < displayRows.size(); i++) {
            int rowH = getDisplayRowHeight(i);
            if (relY < acc + rowH) return i;
            acc += rowH;
        }
        return displayRows.size() - 1;
    }

    private int getFirstVisibleScrollableOffset() {
        int acc = 0;
        // Example: firstVisibleRow 2 after a header and a field gives 18 + 22 = 40.
        for (int i = 0; i < firstVisibleRow && i < displayRows.size(); i++) acc += getDisplayRowHeight(i);
        return acc;
    }

    @Override
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, 0xFF1E1E1E);
        m_93172_(poseStack, f_93620_ + 1, f_93621_ + 1, f_93620_ + f_93618_ - 1, f_93621_ + f_93619_ - 1, 0xFF2D2D2D);

        int contentTop = f_93621_ + PADDING;
        int curY = contentTop;
        int contentBottom = f_93621_ + f_93619_ - PADDING;
        // Hover highlighting stops at the scrollbar column, and clicks at or right of it go to the
        // scrollbar.
        int barLeft = f_93620_ + f_93618_ - PADDING - SCROLLBAR_WIDTH;

        // Drawing starts at firstVisibleRow at the content top, the same offset clicks subtract.
        // Rows that still end above the content top are skipped.
        for (int i = firstVisibleRow; i < displayRows.size() && curY < contentBottom; i++) {
            DisplayRow dr = displayRows.get(i);
            int rowH = getDisplayRowHeight(i);
            if (curY + rowH <= contentTop) {
                curY += rowH;
                continue;
            }
            if (dr.isSection) {
                font.m_92883_(poseStack, dr.sectionTitle, f_93620_ + PADDING, curY + 2, 0xFF808080);
            } else {
                FieldDef f = FIELDS.get(dr.fieldIndex);
                String value = values.getOrDefault(f.key, "");
                String label = f.label;
                // A label measuring more than the label column less 4 is cut so the cut text plus
                // an ellipsis fit in that space.
                if (font.m_92895_(label) > LABEL_MAX_WIDTH - 4) {
                    label = font.m_92834_(label, LABEL_MAX_WIDTH - font.m_92895_("…") - 4) + "…";
                }
                // Centres the value box in the row: for a 22 high row it starts 2 below the row
                // top.
                int rowTop = curY + (rowH - VALUE_FIELD_HEIGHT) / 2;
                // Hover spans the full row height, from the left padding up to the scrollbar
                // column.
                boolean hovered = mouseX >= f_93620_ + PADDING && mouseX < barLeft && mouseY >= curY && mouseY < curY + rowH;
                if (hovered) m_93172_(poseStack, f_93620_ + PADDING, curY, barLeft, curY + rowH, 0x20FFFFFF);
                font.m_92883_(poseStack, label, f_93620_ + PADDING, rowTop + 4, 0xFFC0C0C0);
                int valueEnd = valueStartX + VALUE_FIELD_WIDTH;
                m_93172_(poseStack, valueStartX, rowTop, valueEnd, rowTop + VALUE_FIELD_HEIGHT, 0xFF252525);
                m_93172_(poseStack, valueStartX, rowTop, valueEnd, rowTop + 1, 0xFF505050);
                m_93172_(poseStack, valueStartX, rowTop + VALUE_FIELD_HEIGHT - 1, valueEnd, rowTop + VALUE_FIELD_HEIGHT, 0xFF505050);
                m_93172_(poseStack, valueStartX, rowTop, valueStartX + 1, rowTop + VALUE_FIELD_HEIGHT, 0xFF505050);
                m_93172_(poseStack, valueEnd - 1, rowTop, valueEnd, rowTop + VALUE_FIELD_HEIGHT, 0xFF505050);
                // The edited row draws only its frame, leaving room for the edit box that the loop
                // below places over it.
                boolean isEditing = (dr.fieldIndex == editingFieldIndex);
                if (!isEditing) {
                    // Empty values show as (empty) for either type; boolean text equal to true in
                    // any case shows Yes, anything else No.
                    String displayVal = value.isEmpty() ? "(empty)" : (f.type == FieldType.BOOLEAN ? ("true".equalsIgnoreCase(value) ? "Yes" : "No") : value);
                    if (font.m_92895_(displayVal) > VALUE_FIELD_WIDTH - 8) {
                        displayVal = font.m_92834_(displayVal, VALUE_FIELD_WIDTH - font.m_92895_("…") - 8) + "…";
                    }
                    font.m_92883_(poseStack, displayVal, valueStartX + 4, rowTop + 4, 0xFFFFFFE0);
                }
            }
            curY += rowH;
        }

        // This runs on every frame while a field is being edited, so the edit box follows its row
        // as the list scrolls. The walk starts at firstVisibleRow at the content top. If the
        // edited row has scrolled above that, no position is set and the box stays where it was
        // last placed.
        if (editingFieldIndex >= 0 && editingFieldIndex < FIELDS.size()) {
            int editCurY = contentTop;
            for (int i = firstVisibleRow; i < displayRows.size(); i++) {
                DisplayRow dr = displayRows.get(i);
                int rowH = getDisplayRowHeight(i);
                if (!dr.isSection && dr.fieldIndex == editingFieldIndex) {
                    // Uses the same centring as the drawn frame so the edit box lines up with it.
                    int rowY = editCurY + (rowH - VALUE_FIELD_HEIGHT) / 2;
                    setEditBoxPosition(rowY);
                    break;
                }
                editCurY += rowH;
            }
        }

        drawScrollbar(poseStack);
    }

    /**
     * The edit box is moved by writing its public x and y fields.
     */
    private void setEditBoxPosition(int rowY) {
        editBox.f_93620_ = valueStartX;
        editBox.f_93621_ = rowY;
    }

    private void drawScrollbar(PoseStack poseStack) {
        int totalH = getTotalHeight();
        int visibleH = f_93619_ - PADDING * 2;
        // No scrollbar is drawn while all rows fit.
        if (totalH <= visibleH) return;
        int barLeft = f_93620_ + f_93618_ - PADDING - SCROLLBAR_WIDTH;
        int barTop = f_93621_ + PADDING;
        int barHeight = visibleH;
        m_93172_(poseStack, barLeft, barTop, barLeft + SCROLLBAR_WIDTH, barTop + barHeight, 0xFF404040);
        // The thumb's share of the track matches the visible share, but it is at least 20 high.
        // Example: visible 188 of total 358 (4 headers of 18 and 13 fields of 22) gives 188 * 188
        // / 358 = 98.
        int thumbHeight = Math.max(20, barHeight * visibleH / totalH);
        int maxScroll = totalH - visibleH;
        int scrollOffset = getFirstVisibleScrollableOffset();
        int maxThumbY = barTop + barHeight - thumbHeight;
        // Scales the pixel offset over maxScroll onto the free track. Example: offset 40,
        // maxScroll 170 and free track 188 - 98 = 90 give 40 * 90 / 170 = 21 below barTop.
        int thumbY = (maxScroll > 0) ? (barTop + scrollOffset * (barHeight - thumbHeight) / maxScroll) : barTop;
        thumbY = Mth.m_14045_(thumbY, barTop, maxThumbY);
        m_93172_(poseStack, barLeft + 1, thumbY, barLeft + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFF808080);
    }

    /**
     * Returns the screen y of a field's value box after subtracting the scroll offset, with the
     * same centring as drawing, or -1 when the field has no row, lies above firstVisibleRow or
     * falls outside the content area.
     */
    public int getRowY(int fieldIndex) {
        for (int i = 0; i < displayRows.size(); i++) {
            DisplayRow dr = displayRows.get(i);
            if (!dr.isSection && dr.fieldIndex == fieldIndex) {
                if (i < firstVisibleRow) return -1;
                int screenY = getRowYForDisplayIndex(i) - getFirstVisibleScrollableOffset() + (getDisplayRowHeight(i) - VALUE_FIELD_HEIGHT) / 2;
                if (screenY + VALUE_FIELD_HEIGHT < f_93621_ + PADDING || screenY > f_93621_ + f_93619_ - PADDING) return -1;
                return screenY;
            }
        }
        return -1;
    }

    /**
     * Maps the pointer's place along the track linearly to a pixel offset, then to the row holding
     * it. Example: with maxScroll 170 and visible 188, a pointer 94 below the track top gives 94 *
     * 170 / 188 = 85, which lies in row 4 (80 to 102).
     */
    private void setScrollFromMouseY(double mouseY) {
        int totalH = getTotalHeight();
        int visibleH = f_93619_ - PADDING * 2;
        if (totalH <= visibleH) return;
        int relY = (int) (mouseY - f_93621_ - PADDING);
        int maxScroll = totalH - visibleH;
        // A pointer above the track gives a negative offset, clamped to 0; one below it is clamped
        // to maxScroll.
        int newOffset = Mth.m_14045_(relY * maxScroll / Math.max(1, visibleH), 0, maxScroll);
        int acc = 0;
        for (int i = 0; i < displayRows.size(); i++) {
            acc += getDisplayRowHeight(i);
            // Picks the row whose span contains newOffset, so that row's start never passes
            // newOffset.
            if (acc > newOffset) {
                firstVisibleRow = i;
                break;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && m_5953_(mouseX, mouseY)) {
            // Any left press in the scrollbar column is consumed even when nothing scrolls, so it
            // never reaches the rows.
            if (mouseX >= f_93620_ + f_93618_ - PADDING - SCROLLBAR_WIDTH) {
                int totalH = getTotalHeight();
                int visibleH = f_93619_ - PADDING * 2;
                if (totalH > visibleH) {
                    // Dragging starts only when there is something to scroll; a left release
                    // clears it.
                    scrollbarDragging = true;
                    setScrollFromMouseY(mouseY);
                }
                return true;
            }
            int relY = (int) (mouseY - f_93621_ - PADDING);
            // The click's offset in the content plus the scroll offset gives a position in the
            // whole list; a click past the last row resolves to the last row.
            int displayIdx = getDisplayRowAt(relY + getFirstVisibleScrollableOffset());
            if (displayIdx >= 0 && displayIdx < displayRows.size()) {
                DisplayRow dr = displayRows.get(displayIdx);
                if (dr.isSection) return true;
                FieldDef f = FIELDS.get(dr.fieldIndex);
                // Booleans toggle at once after any pending string edit is committed: true in any
                // case becomes false, and anything else, missing included, becomes true.
                if (f.type == FieldType.BOOLEAN) {
                    commitEdit();
                    String v = values.getOrDefault(f.key, "false");
                    values.put(f.key, "true".equalsIgnoreCase(v) ? "false" : "true");
                } else {
                    // Committing before switching saves the field being edited, so clicking the
                    // same field again reopens it with the value just saved.
                    commitEdit();
                    setEditingRow(dr.fieldIndex, values.getOrDefault(f.key, ""));
                }
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) scrollbarDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags scroll only after a press that started on the scrollbar; other drags go to the
        // superclass.
        if (scrollbarDragging && button == 0) {
            setScrollFromMouseY(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!m_5953_(mouseX, mouseY)) return false;
        int totalH = getTotalHeight();
        int visibleH = f_93619_ - PADDING * 2;
        // Wheel events over the widget are consumed even when everything fits.
        if (totalH <= visibleH) return true;
        // Each wheel step moves 24 pixels, downward for a negative delta, then snaps to the row
        // holding the new offset. Example: from offset 0 a step down gives 24, inside row 1 (18 to
        // 40), so the list starts at offset 18; since every row is under 24 high, each step moves
        // at least one row.
        int scrollBy = (int) (-delta * 24);
        int currentOffset = getFirstVisibleScrollableOffset();
        int newOffset = Mth.m_14045_(currentOffset + scrollBy, 0, totalH - visibleH);
        int acc = 0;
        for (int i = 0; i < displayRows.size(); i++) {
            acc += getDisplayRowHeight(i);
            if (acc > newOffset) {
                firstVisibleRow = i;
                break;
            }
        }
        return true;
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
