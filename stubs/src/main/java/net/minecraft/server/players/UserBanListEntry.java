// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class UserBanListEntry extends StoredUserList.Entry<GameProfile> {
    public UserBanListEntry(GameProfile profile) {
        super(profile);
    }
}
