// Stand-in for the host (Minecraft/Forge/Brigadier), written for the DalviBex mod; not the real API.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: a player or the console, with its op level and where its replies go. */
public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(Entity entity, MinecraftServer server, int permissionLevel, Consumer<String> output) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity; null for the console */
    public Entity m_81373_() {
        return entity;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        output.accept("[error] " + message.getString());
    }

    /** sendSuccess */
    public void m_81354_(Component message, boolean allowLogging) {
        // allowLogging is ignored here, whereas the game may also relay this to other ops.
        output.accept(message.getString());
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }
}
