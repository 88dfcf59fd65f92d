// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player uses an item or block; cancelling it stops the use. */
public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
