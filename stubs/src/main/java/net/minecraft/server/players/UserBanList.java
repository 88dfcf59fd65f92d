// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class UserBanList extends StoredUserList<GameProfile, UserBanListEntry> {
    @Override
    protected String getKeyForUser(GameProfile profile) {
        return profile.getId().toString();
    }

    /** isBanned: by UUID, the name is not compared. */
    public boolean m_11406_(GameProfile profile) {
        return contains(profile);
    }
}
