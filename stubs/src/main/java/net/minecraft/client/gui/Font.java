// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import standin.Frame;

/** A monospaced font: 6 pixels a character, 9 a line. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits the width. */
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, Math.min(text.length(), width / CHAR_WIDTH));
        return text.substring(0, chars);
    }

    /** draw */
    public int m_92883_(PoseStack pose, String text, float x, float y, int color) {
        int[] at = pose.transform((int) x, (int) y, 0, 0);
        // The colour is ignored; only text and position are recorded, where the game draws in that
        // colour.
        Frame.text(text, at[0], at[1]);
        return (int) x + m_92895_(text);
    }

    /** draw(FormattedCharSequence) */
    public int m_92877_(PoseStack pose, FormattedCharSequence text, float x, float y, int color) {
        return m_92883_(pose, text.text(), x, y, color);
    }

    /** split: line breaks are kept, long lines wrap at spaces, and a word wider than the line is cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    lines.add(FormattedCharSequence.m_13714_(rest.substring(0, perLine), Style.f_131099_));
                    rest = rest.substring(perLine);
                } else {
                    lines.add(FormattedCharSequence.m_13714_(rest.substring(0, cut), Style.f_131099_));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(FormattedCharSequence.m_13714_(rest, Style.f_131099_));
        }
        return lines;
    }
}
