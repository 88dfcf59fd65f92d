// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class Entity {
    public Level f_19853_;
    private final UUID uuid;
    private double[] deltaMovement = {0, 0, 0};

    public Entity(Level level, UUID uuid) {
        this.f_19853_ = level;
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_142081_() {
        return uuid;
    }

    /** hasPermissions(level); an entity that is not a player has none. */
    public boolean m_20310_(int level) {
        return false;
    }

    /** getServer; null on the client. */
    public MinecraftServer m_20194_() {
        // Always null here, even for a server-side entity; Minecraft returns the level's server.
        return null;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        deltaMovement = new double[] {x, y, z};
    }

    public double[] getDeltaMovement() {
        return deltaMovement.clone();
    }

    /** getLevel */
    public Level m_183503_() {
        return f_19853_;
    }
}
