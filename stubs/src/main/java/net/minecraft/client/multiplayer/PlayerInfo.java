// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

public class PlayerInfo {
    private final GameProfile profile;
    private final Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, Component tabListDisplayName) {
        this.profile = profile;
        this.tabListDisplayName = tabListDisplayName;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** getTabListDisplayName; null when the server set none */
    public Component m_105342_() {
        return tabListDisplayName;
    }
}
