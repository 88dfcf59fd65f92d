// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen extends GuiComponent implements ContainerEventHandler, Widget {
    private static boolean controlDown;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Widget> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** init(Minecraft, width, height): fresh widgets, then the screen's own init. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        for (Widget widget : List.copyOf(renderables)) {
            widget.m_6305_(pose, mouseX, mouseY, partialTick);
        }
    }

    /** tick */
    public void m_96624_() {
    }

    /** keyPressed: Escape closes the screen, Tab moves the focus, the rest goes to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        if (keyCode == 258) {
            // Always moves forward, unlike the game, which moves focus backward when Shift is
            // held.
            if (!m_5755_(true)) {
                m_5755_(true);
            }
            return false;
        }
        return ContainerEventHandler.super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Widget & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** renderBackground */
    public void m_7333_(PoseStack pose) {
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener listener) {
        renderables.remove(listener);
        children.remove(listener);
        if (focused == listener) {
            focused = null;
        }
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        // Reads a flag set through setControlDown, while the game asks the keyboard whether Ctrl
        // (Cmd on macOS) is down.
        return controlDown;
    }

    public static void setControlDown(boolean down) {
        controlDown = down;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    @Override
    public GuiEventListener m_7222_() {
        return focused;
    }

    @Override
    public void m_7522_(GuiEventListener listener) {
        focused = listener;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
