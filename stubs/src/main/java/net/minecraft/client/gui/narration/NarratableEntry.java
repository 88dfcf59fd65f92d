// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    /** updateNarration */
    void m_142291_(NarrationElementOutput output);
}
