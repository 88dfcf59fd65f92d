// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A one-line text field: value, max length, filter, formatter, suggestion and cursor. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private String suggestion;
    private Predicate<String> filter = s -> true;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (s, pos) -> FormattedCharSequence.m_13714_(s, Style.f_131099_);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: applied only when the filter takes it, cut to the max length. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
        }
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setSuggestion */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return suggestion;
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
        }
    }

    /** setFormatter */
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        f_93624_ = visible;
    }

    /** The text as the game shows it: through the formatter. */
    public String getDisplayedText() {
        return formatter.apply(value, cursorPos).text();
    }

    private void insertText(String text) {
        String inserted = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        // Inserts at the cursor only, while the game's box keeps a selection and first replaces
        // any highlighted text.
        String next = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (filter.test(next)) {
            value = next;
            cursorPos += inserted.length();
        }
    }

    private void deleteAt(int from, int to) {
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursorPos = from;
        }
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        // Only these six keys are handled here, while the game's box also does select-all, copy,
        // cut, paste, word jumps and Shift selection.
        switch (keyCode) {
            case 259 -> {
                if (cursorPos > 0) {
                    deleteAt(cursorPos - 1, cursorPos);
                }
            }
            case 261 -> {
                if (cursorPos < value.length()) {
                    deleteAt(cursorPos, cursorPos + 1);
                }
            }
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click focuses the box when it lands inside and takes the focus away when it does not. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = mouseX >= f_93620_ && mouseX < f_93620_ + f_93618_ && mouseY >= f_93621_ && mouseY < f_93621_ + f_93619_;
        // Focus always follows the click here, while the game's box keeps its focus on an outside
        // click when it is set so it cannot lose focus.
        m_93692_(inside);
        if (inside && button == 0) {
            // Columns come from the width of "a", unlike the game, which measures the shown text
            // itself.
            int col = (int) (mouseX - f_93620_ - 4) / Math.max(1, font.m_92895_("a"));
            cursorPos = Math.max(0, Math.min(value.length(), col));
            return true;
        }
        return false;
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
