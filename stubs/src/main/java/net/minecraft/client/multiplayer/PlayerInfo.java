// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class PlayerInfo {
    private final Component tabListDisplayName;

    public PlayerInfo(Component tabListDisplayName) {
        this.tabListDisplayName = tabListDisplayName;
    }

    /** getTabListDisplayName; null when the server set none */
    public Component m_105342_() {
        return tabListDisplayName;
    }
}
