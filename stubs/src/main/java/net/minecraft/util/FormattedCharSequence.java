// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of text ready to draw; the stand-in keeps it as plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    /** forward */
    static FormattedCharSequence m_13714_(String text, Style style) {
        // The style is dropped here; Minecraft keeps it with the text for drawing.
        return () -> text;
    }
}
