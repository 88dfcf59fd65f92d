/*
 * Keeps the edited text as one character buffer plus a list of logical lines split at newline
 * characters, and rebuilds wrapped display rows from those lines whenever it draws, maps a click,
 * or scrolls. Each edit changes the buffer, then calls rebuildLines, then places the caret with
 * setCursorFromOffset using a flat character offset, then calls clampCursor, which also scrolls so
 * the caret row stays in view. The caret is a (line, column) pair over logical lines, and its
 * display row is found again by rewrapping each time, so wrapping work repeats on every query. Key
 * and character input is ignored until the focused flag is set, which a left click inside the
 * widget does.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Multi-line text editor. Lines are wrapped to the inner width, a scrollbar is shown
 * when content exceeds the viewport, and the cursor is drawn as a solid, non-blinking
 * line at the caret. Enter inserts a new line.
 */
public class MultiLineEditWidget extends AbstractWidget {

    /**
     * Pixel height of one display row; it is used to size the viewport, step the text down while
     * drawing, and turn a click's y into a row.
     */
    private static final int LINE_HEIGHT = 12;
    private static final int PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * Cap on buffer length, checked by setValue, paste, Enter and typed characters.
     */
    private static final int MAX_LENGTH = 16384;

    private final Font font;
    /**
     * Mirrors content split on '\n', and always has at least one entry after rebuildLines; it must
     * be rebuilt after every buffer change because the offset arithmetic assumes each line but the
     * last is followed by exactly one newline.
     */
    private final List<String> lines = new ArrayList<>();
    private int cursorLine;
    private int cursorCol;
    /**
     * Index into wrapped display rows, not into logical lines.
     */
    private int firstVisibleLine;
    /**
     * Number of whole rows that fit, for example height 100 gives (100 - 8) / 12 = 7, never less
     * than 1.
     */
    private final int visibleLines;
    private StringBuilder content = new StringBuilder();
    private boolean focused;
    /**
     * Set by a left click in the scrollbar column and cleared on left release, so drag events move
     * the scroll only between those two.
     */
    private boolean scrollbarDragging = false;

    public MultiLineEditWidget(Font font, int x, int y, int width, int height) {
        super(x, y, width, height, TextComponent.f_131282_);
        this.font = font;
        this.visibleLines = Math.max(1, (height - PADDING * 2) / LINE_HEIGHT);
        this.cursorLine = 0;
        this.cursorCol = 0;
        this.firstVisibleLine = 0;
    }

    public void setValue(String text) {
        if (text == null) text = "";
        if (text.length() > MAX_LENGTH) text = text.substring(0, MAX_LENGTH);
        content = new StringBuilder(text);
        rebuildLines();
        // The previous caret line and column are kept and only pulled back inside the new text,
        // not reset to the start.
        clampCursor();
    }

    public String getValue() {
        return content.toString();
    }

    private void rebuildLines() {
        lines.clear();
        String s = content.toString();
        int start = 0;
        // Running i up to s.length() inclusive adds the piece after the last newline, so "ab\n"
        // gives ["ab", ""] and an empty buffer gives [""].
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '\n') {
                lines.add(s.substring(start, i));
                start = i + 1;
            }
        }
        if (lines.isEmpty()) lines.add("");
    }

    /** Inner width for wrapped text (content width minus scrollbar and padding). */
    private int getInnerWidth() {
        // For example f_93618_ of 200 leaves 200 - 4 - 8 - 4 = 184 pixels, with a floor of 1.
        return Math.max(1, f_93618_ - PADDING - SCROLLBAR_WIDTH - PADDING);
    }

    /** Wrap a single logical line into display segments that fit the given width. */
    private List<String> wrapLine(String line, int maxWidth) {
        List<String> out = new ArrayList<>();
        if (maxWidth <= 0) {
            out.add(line);
            return out;
        }
        String remaining = line != null ? line : "";
        while (!remaining.isEmpty()) {
            // Each pass takes the prefix that font.m_92834_ returns for maxWidth and continues
            // with the rest; stopping on an empty chunk keeps the loop from spinning without
            // progress.
            String chunk = font.m_92834_(remaining, maxWidth);
            if (chunk.isEmpty()) break;
            out.add(chunk);
            remaining = remaining.substring(chunk.length());
        }
        // An empty logical line still yields one row, so blank lines take up space and can show
        // the caret.
        if (out.isEmpty()) out.add("");
        return out;
    }

    /** Display lines with wrapping applied. */
    private List<String> getDisplayLines() {
        List<String> out = new ArrayList<>();
        int maxWidth = getInnerWidth();
        for (String line : lines) {
            out.addAll(wrapLine(line, maxWidth));
        }
        return out;
    }

    /** Map display line index to logical (line, col). */
    private int[] displayLineToLogical(int displayIdx) {
        int[] result = { 0, 0 };
        if (lines.isEmpty()) return result;
        // Counts display rows across all lines in order; the column is the summed length of the
        // earlier segments of the same line, so if "abcdefgh" wraps to "abcde" and "fgh", the
        // second row maps to column 5.
        int d = 0;
        for (int line = 0; line < lines.size(); line++) {
            List<String> segs = wrapLine(lines.get(line), getInnerWidth());
            for (int s = 0; s < segs.size(); s++) {
                if (d == displayIdx) {
                    result[0] = line;
                    result[1] = 0;
                    for (int i = 0; i < s; i++) result[1] += segs.get(i).length();
                    return result;
                }
                d++;
            }
        }
        // An index past the last row resolves to the end of the last line.
        result[0] = lines.size() - 1;
        result[1] = lines.get(lines.size() - 1).length();
        return result;
    }

    /** Logical cursor position -> display line index. */
    private int getCursorDisplayLine() {
        if (lines.isEmpty()) return 0;
        int d = 0;
        for (int line = 0; line < cursorLine; line++) {
            d += wrapLine(lines.get(line), getInnerWidth()).size();
        }
        List<String> segs = wrapLine(lines.get(cursorLine), getInnerWidth());
        int ch = 0;
        for (int s = 0; s < segs.size(); s++) {
            // The <= test puts a caret that sits exactly on a wrap boundary on the earlier row:
            // column 5 in "abcde"/"fgh" shows at the end of "abcde", not at the start of "fgh".
            if (cursorCol <= ch + segs.get(s).length()) return d + s;
            ch += segs.get(s).length();
        }
        return d + Math.max(0, segs.size() - 1);
    }

    /** Logical cursor -> display column (character offset in wrapped line). */
    private int getCursorDisplayCol() {
        if (lines.isEmpty() || cursorLine >= lines.size()) return 0;
        List<String> segs = wrapLine(lines.get(cursorLine), getInnerWidth());
        int ch = 0;
        for (int s = 0; s < segs.size(); s++) {
            int segLen = segs.get(s).length();
            // Uses the same <= rule as getCursorDisplayLine so the row and column agree; column 7
            // in "abcde"/"fgh" gives 7 - 5 = 2 on the second row.
            if (cursorCol <= ch + segLen) return cursorCol - ch;
            ch += segLen;
        }
        return segs.isEmpty() ? 0 : segs.get(segs.size() - 1).length();
    }

    private void clampCursor() {
        if (lines.isEmpty()) {
            cursorLine = 0;
            cursorCol = 0;
        } else {
            // The caret has to be inside lines before ensureCursorVisible runs, because that
            // method indexes lines.get(cursorLine) without checking.
            cursorLine = Mth.m_14045_(cursorLine, 0, lines.size() - 1);
            cursorCol = Mth.m_14045_(cursorCol, 0, lines.get(cursorLine).length());
        }
        List<String> displayLines = getDisplayLines();
        int totalDisplay = displayLines.size();
        // With 20 display rows and 7 visible, the first row can be at most 13; for fewer rows than
        // fit, the upper bound is 0.
        firstVisibleLine = Mth.m_14045_(firstVisibleLine, 0, Math.max(0, totalDisplay - visibleLines));
        ensureCursorVisible();
    }

    /**
     * Scrolls only as far as needed: caret row 15 with first row 5 and 7 visible moves the first
     * row to 9. Up and Down call this directly, relying on the caret already being valid.
     */
    private void ensureCursorVisible() {
        int cursorD = getCursorDisplayLine();
        if (cursorD < firstVisibleLine) firstVisibleLine = cursorD;
        if (cursorD >= firstVisibleLine + visibleLines) firstVisibleLine = cursorD - visibleLines + 1;
        firstVisibleLine = Mth.m_14045_(firstVisibleLine, 0, Math.max(0, getDisplayLines().size() - visibleLines));
    }

    private int getCursorOffset() {
        int o = 0;
        for (int i = 0; i < cursorLine && i < lines.size(); i++) {
            // Each earlier line counts its length plus one for its newline, so in ["ab", "cd"] the
            // caret (1, 1) is offset 3 + 1 = 4.
            o += lines.get(i).length() + 1;
        }
        return o + cursorCol;
    }

    private void setCursorFromOffset(int offset) {
        offset = Mth.m_14045_(offset, 0, content.length());
        int o = 0;
        for (int i = 0; i < lines.size(); i++) {
            // The +1 means an offset that points at a newline maps to the end of that line: in
            // "ab\ncd", offset 2 gives (0, 2) and offset 3 gives (1, 0).
            int lineLen = lines.get(i).length() + 1;
            if (o + lineLen > offset) {
                cursorLine = i;
                cursorCol = offset - o;
                return;
            }
            o += lineLen;
        }
        cursorLine = lines.isEmpty() ? 0 : lines.size() - 1;
        cursorCol = lines.isEmpty() ? 0 : lines.get(cursorLine).length();
    }

    @Override
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        List<String> displayLines = getDisplayLines();
        // Draws a filled outer box, then an inner box inset by one pixel, then up to visibleLines
        // rows starting at firstVisibleLine.
        m_93172_(poseStack, f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, 0xFF1E1E1E);
        m_93172_(poseStack, f_93620_ + 1, f_93621_ + 1, f_93620_ + f_93618_ - 1, f_93621_ + f_93619_ - 1, 0xFF2D2D2D);
        int textY = f_93621_ + PADDING;
        // -1 never equals a row index, so no caret is drawn in that case.
        int cursorDisplayLine = lines.isEmpty() ? -1 : getCursorDisplayLine();
        int cursorDisplayCol = getCursorDisplayCol();
        for (int i = 0; i < visibleLines; i++) {
            int lineIdx = firstVisibleLine + i;
            if (lineIdx >= displayLines.size()) break;
            String line = displayLines.get(lineIdx);
            font.m_92883_(poseStack, line, f_93620_ + PADDING, textY, 0xE0E0E0);
            if (focused && lineIdx == cursorDisplayLine) {
                // The caret x is the pixel width of the row's text up to the display column;
                // Math.min keeps substring inside the row.
                int cursorX = f_93620_ + PADDING + font.m_92895_(line.substring(0, Math.min(cursorDisplayCol, line.length())));
                m_93172_(poseStack, cursorX, textY, cursorX + 1, textY + LINE_HEIGHT, 0xFFFFFFFF);
            }
            textY += LINE_HEIGHT;
        }
        drawScrollbar(poseStack, displayLines.size());
    }

    private void drawScrollbar(PoseStack poseStack, int totalDisplayLines) {
        // The scrollbar appears only when there are more rows than fit.
        if (totalDisplayLines <= visibleLines) return;
        int barLeft = f_93620_ + f_93618_ - PADDING - SCROLLBAR_WIDTH;
        int barTop = f_93621_ + PADDING;
        int barHeight = f_93619_ - PADDING * 2;
        m_93172_(poseStack, barLeft, barTop, barLeft + SCROLLBAR_WIDTH, barTop + barHeight, 0xFF404040);
        // The thumb size follows the visible share of the rows, with a 20 pixel minimum; barHeight
        // 92, 7 visible and 28 total give 92 * 7 / 28 = 23.
        int thumbHeight = Math.max(20, barHeight * visibleLines / totalDisplayLines);
        int maxScroll = totalDisplayLines - visibleLines;
        int maxThumbY = barTop + barHeight - thumbHeight;
        // The top of the thumb moves linearly with firstVisibleLine across the free track: with
        // the numbers above, maxScroll is 21, and at row 21 the thumb starts at barTop + 21 * 69 /
        // 21 = barTop + 69 and ends at the bottom of the track.
        int thumbY = maxScroll > 0
                ? barTop + (firstVisibleLine * (barHeight - thumbHeight) / maxScroll)
                : barTop;
        thumbY = Mth.m_14045_(thumbY, barTop, maxThumbY);
        m_93172_(poseStack, barLeft + 1, thumbY, barLeft + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFF808080);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Handled keys return true, and keys not handled here return false at the end.
        if (!focused) return false;
        // When Screen.m_96637_() is true and V is pressed, the string from m_90876_ is inserted at
        // the caret offset.
        if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_V) {
            String paste = Minecraft.m_91087_().f_91068_.m_90876_();
            if (paste != null && !paste.isEmpty()) {
                int pos = getCursorOffset();
                String s = content.toString();
                String before = s.substring(0, pos);
                String after = s.substring(pos);
                // Only the room left under MAX_LENGTH is inserted: a buffer of 16380 characters
                // takes 4 characters of a 10-character string, and a full buffer takes none.
                String inserted = paste.length() + content.length() > MAX_LENGTH
                        ? paste.substring(0, Math.max(0, MAX_LENGTH - content.length()))
                        : paste;
                content = new StringBuilder(before).append(inserted).append(after);
                rebuildLines();
                setCursorFromOffset(pos + inserted.length());
                clampCursor();
            }
            return true;
        }
        // Moves the caret to the end of the last line; this widget has no selection state.
        if (Screen.m_96637_() && keyCode == GLFW.GLFW_KEY_A) {
            if (lines.isEmpty()) return true;
            cursorLine = Math.max(0, lines.size() - 1);
            cursorCol = lines.get(cursorLine).length();
            firstVisibleLine = Math.max(0, lines.size() - visibleLines);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            int pos = getCursorOffset();
            // At the start of a line, the character before the caret is the previous newline, so
            // the two lines join. The caret is rebuilt from the offset because the old line and
            // column refer to the lines before the edit.
            if (pos > 0) {
                content.deleteCharAt(pos - 1);
                rebuildLines();
                setCursorFromOffset(pos - 1);
                clampCursor();
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            int pos = getCursorOffset();
            // At the end of a line, this removes the newline and pulls the next line up.
            if (pos < content.length()) {
                content.deleteCharAt(pos);
                rebuildLines();
                setCursorFromOffset(pos);
                clampCursor();
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (content.length() >= MAX_LENGTH) return true;
            int pos = getCursorOffset();
            content.insert(pos, '\n');
            rebuildLines();
            setCursorFromOffset(pos + 1);
            clampCursor();
            return true;
        }
        // Left and Right step through the flat offset, so they cross line boundaries: Left at
        // column 0 lands at the end of the previous line.
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            int pos = getCursorOffset();
            if (pos > 0) setCursorFromOffset(pos - 1);
            clampCursor();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            int pos = getCursorOffset();
            if (pos < content.length()) setCursorFromOffset(pos + 1);
            clampCursor();
            return true;
        }
        // Up and Down move by logical lines, not wrapped rows, and shorten the column to fit the
        // target line without remembering the old column.
        if (keyCode == GLFW.GLFW_KEY_UP) {
            if (cursorLine > 0) {
                cursorLine--;
                cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
            }
            ensureCursorVisible();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (cursorLine < lines.size() - 1) {
                cursorLine++;
                cursorCol = Math.min(cursorCol, lines.get(cursorLine).length());
            }
            ensureCursorVisible();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!focused) return false;
        // When the buffer is full, the character is consumed but not inserted.
        if (content.length() >= MAX_LENGTH) return true;
        if (codePoint == '\n') {
            int pos = getCursorOffset();
            content.insert(pos, '\n');
            rebuildLines();
            setCursorFromOffset(pos + 1);
        } else {
            int pos = getCursorOffset();
            content.insert(pos, codePoint);
            rebuildLines();
            setCursorFromOffset(pos + 1);
        }
        clampCursor();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 inside the m_5953_ bounds is handled; m_93692_(true) then sets focused,
        // which enables keyboard input.
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_93692_(true);
        int barLeft = f_93620_ + f_93618_ - PADDING - SCROLLBAR_WIDTH;
        List<String> displayLines = getDisplayLines();
        // A click in the scrollbar column starts a drag only when a scrollbar is drawn; otherwise
        // it places the caret like any other click.
        if (mouseX >= barLeft && displayLines.size() > visibleLines) {
            scrollbarDragging = true;
            setScrollFromMouseY(mouseY);
            return true;
        }
        if (lines.isEmpty()) {
            cursorLine = 0;
            cursorCol = 0;
            return true;
        }
        int relY = (int) (mouseY - f_93621_ - PADDING);
        // Integer division picks the row, so relY 30 is two rows below firstVisibleLine; a small
        // negative relY also rounds to 0, and the result is then bounded to the existing rows.
        int displayIdx = firstVisibleLine + (relY / LINE_HEIGHT);
        displayIdx = Mth.m_14045_(displayIdx, 0, displayLines.size() - 1);
        int[] logical = displayLineToLogical(displayIdx);
        cursorLine = logical[0];
        cursorCol = logical[1];
        int relX = (int) (mouseX - f_93620_ - PADDING);
        String displayLine = displayIdx < displayLines.size() ? displayLines.get(displayIdx) : "";
        // The length of the prefix that font.m_92834_ returns for relX is the number of characters
        // left of the click, added to the start column of the segment.
        int colInSegment = font.m_92834_(displayLine, relX).length();
        cursorCol = logical[1] + Mth.m_14045_(colInSegment, 0, displayLine.length());
        cursorCol = Mth.m_14045_(cursorCol, 0, lines.get(cursorLine).length());
        ensureCursorVisible();
        return true;
    }

    private void setScrollFromMouseY(double mouseY) {
        List<String> displayLines = getDisplayLines();
        if (displayLines.size() <= visibleLines) return;
        int barTop = f_93621_ + PADDING;
        int barHeight = f_93619_ - PADDING * 2;
        int maxScroll = displayLines.size() - visibleLines;
        double relY = mouseY - barTop;
        // Maps the pointer's place in the track linearly onto the scroll range: with barHeight 92
        // and maxScroll 21, relY 46 gives 46 * 21 / 92 = 10.
        firstVisibleLine = Mth.m_14045_((int) (relY * maxScroll / Math.max(1, barHeight)), 0, maxScroll);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only a left release ends a scrollbar drag, matching the left-only press that starts it.
        if (button == 0) scrollbarDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrollbarDragging && button == 0) {
            setScrollFromMouseY(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!m_5953_(mouseX, mouseY)) return false;
        List<String> displayLines = getDisplayLines();
        int maxScroll = Math.max(0, displayLines.size() - visibleLines);
        // The wheel event is reported as handled even when there is nothing to scroll.
        if (maxScroll <= 0) return true;
        // The sign of delta is inverted, so a positive delta scrolls toward the top; the step is
        // |delta| * 4 rows with at least 1. Delta 1.0 moves 4 rows up, 0.1 moves 1 row, and 0
        // moves none.
        int scrollBy = (int) Math.signum(-delta) * Math.max(1, (int) Math.abs(delta * 4));
        firstVisibleLine = Mth.m_14045_(firstVisibleLine + scrollBy, 0, maxScroll);
        return true;
    }

    @Override
    public void m_93692_(boolean focused) {
        // Within this class, focused is assigned only here; it is set true by a left click inside
        // the widget and gates all key and character input.
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        this.m_168802_(output);
    }
}
