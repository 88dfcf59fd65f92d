// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import standin.Frame;

public abstract class GuiComponent {
    /** fill: nothing to record. */
    public static void m_93172_(PoseStack pose, int x1, int y1, int x2, int y2, int color) {
    }

    /** drawCenteredString */
    public static void m_93208_(PoseStack pose, Font font, String text, int centerX, int y, int color) {
        font.m_92883_(pose, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    /** drawCenteredString(Component) */
    public static void m_93215_(PoseStack pose, Font font, Component text, int centerX, int y, int color) {
        m_93208_(pose, font, text.getString(), centerX, y, color);
    }

    /** blit: records the bound texture where it lands on screen. */
    public static void m_93133_(PoseStack pose, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        // u, v and the texture size are ignored here; the game draws that part of the texture.
        int[] at = pose.transform(x, y, w, h);
        Frame.image(String.valueOf(RenderSystem.getShaderTexture()), at[0], at[1], at[2], at[3]);
    }
}
