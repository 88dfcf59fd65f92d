// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

public interface Widget {
    /** render */
    void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick);
}
