// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    /** Enter, keypad Enter and Space press a focused button. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
