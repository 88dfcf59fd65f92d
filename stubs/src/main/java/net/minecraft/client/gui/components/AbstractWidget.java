// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget extends GuiComponent implements Widget, GuiEventListener, NarratableEntry {
    protected int f_93618_;
    protected int f_93619_;
    public int f_93620_;
    public int f_93621_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    public int getWidth() {
        return f_93618_;
    }

    public int getHeight() {
        return f_93619_;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // The hover state that the game works out before drawing is not tracked here.
        if (f_93624_) {
            m_6303_(pose, mouseX, mouseY, partialTick);
        }
    }

    /** renderButton: the stand-in lists widgets itself, so the plain widget draws nothing. */
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    protected boolean clicked(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click plays no sound here, while the game's widget plays the button press sound before
        // onClick.
        if (button == 0 && clicked(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag also needs the pointer over the widget here, while the game's widget takes any
        // left-button drag.
        return button == 0 && clicked(mouseX, mouseY);
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return clicked(mouseX, mouseY);
    }

    @Override
    public boolean m_5755_(boolean forward) {
        if (f_93623_ && f_93624_) {
            m_93692_(!m_93696_());
            return m_93696_();
        }
        return false;
    }

    /** setFocused */
    protected void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** isFocused */
    public boolean m_93696_() {
        return focused;
    }

    /** defaultButtonNarrationText: nothing narrates here. */
    protected void m_168802_(NarrationElementOutput output) {
    }
}
