// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.gui.screens.social;

import java.util.UUID;

/** One row of the social interactions screen. */
public class PlayerEntry {
    private final UUID id;
    private final String playerName;

    public PlayerEntry(UUID id, String playerName) {
        this.id = id;
        this.playerName = playerName;
    }

    /** getPlayerId */
    public UUID m_100618_() {
        return id;
    }

    /** getPlayerName */
    public String m_100600_() {
        return playerName;
    }
}
