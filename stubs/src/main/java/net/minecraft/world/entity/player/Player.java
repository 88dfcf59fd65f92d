// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private Component displayName;

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.gameProfile = profile;
        this.displayName = new TextComponent(profile.getName());
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** Asks NameFormat listeners for the chat name again and keeps what they settle on. */
    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, new TextComponent(gameProfile.getName()));
        MinecraftForge.EVENT_BUS.post(event);
        displayName = event.getDisplayname();
    }

    public Component getDisplayName() {
        return displayName;
    }
}
