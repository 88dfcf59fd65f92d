// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    private final MinecraftServer server;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** hasPermissions: the op level the server gives this profile. */
    @Override
    public boolean m_20310_(int level) {
        return server.getOpLevel(m_36316_()) >= level;
    }

    @Override
    public ServerLevel m_183503_() {
        return (ServerLevel) f_19853_;
    }

    /** Asks TabListNameFormat listeners for the tab-list name again; null means the plain name. */
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    public Component getTabListDisplayName() {
        // This stays null until refreshTabListName runs, whereas Forge fires the name event on the
        // first call.
        return tabListDisplayName;
    }
}
