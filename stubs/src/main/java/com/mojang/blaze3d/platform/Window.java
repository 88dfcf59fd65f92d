// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;
    private final double guiScale;

    public Window(int guiWidth, int guiHeight, double guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
    }

    /** getGuiScale */
    public double m_85449_() {
        return guiScale;
    }

    /** getHeight, in framebuffer pixels */
    public int m_85442_() {
        return (int) (guiHeight * guiScale);
    }

    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }
}
