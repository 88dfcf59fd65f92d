// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        selected = !selected;
    }

    /** selected */
    public boolean m_93840_() {
        return selected;
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
