// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
