// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(GameProfile profile) {
        super(new Level(true), profile);
    }
}
