// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/** Passes input to children: clicks in the order they were added, keys to the focused one. */
public interface ContainerEventHandler extends GuiEventListener {
    /** children */
    List<? extends GuiEventListener> m_6702_();

    /** getFocused */
    GuiEventListener m_7222_();

    /** setFocused */
    void m_7522_(GuiEventListener focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_5953_(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        setDragging(false);
        return getChildAt(mouseX, mouseY).filter(l -> l.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return m_7222_() != null && isDragging() && button == 0 && m_7222_().m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return getChildAt(mouseX, mouseY).filter(l -> l.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    @Override
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return m_7222_() != null && m_7222_().m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean m_5534_(char c, int modifiers) {
        return m_7222_() != null && m_7222_().m_5534_(c, modifiers);
    }

    /** setInitialFocus */
    default void m_94718_(GuiEventListener listener) {
        m_7522_(listener);
        listener.m_5755_(true);
    }

    /** Tab: moves focus to the next child that takes it. */
    @Override
    default boolean m_5755_(boolean forward) {
        GuiEventListener focused = m_7222_();
        if (focused != null && focused.m_5755_(forward)) {
            return true;
        }
        List<? extends GuiEventListener> children = m_6702_();
        int start = focused == null ? 0 : children.indexOf(focused) + 1;
        // Always walks forward from the focused child, whatever forward says, while the game walks
        // backward from it when forward is false.
        for (int i = start; i < children.size(); i++) {
            if (children.get(i).m_5755_(forward)) {
                m_7522_(children.get(i));
                return true;
            }
        }
        m_7522_(null);
        return false;
    }
}
