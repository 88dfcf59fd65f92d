/*
 * Mod entry point. Construction subscribes the mod instance to the Forge event bus. On a dedicated
 * server it also subscribes the server registration handlers and, by reflection, the admin command
 * class. Network packets are then registered on both sides.
 */
package com.dalvibex;

import com.dalvibex.network.DalviBexPackets;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("dalvibex")
public class DalviBex {

    public static final String MOD_ID = "dalvibex";
    public static final Logger LOGGER = LogManager.getLogger();

    static {
        // The property is set only when absent, so a value passed on the JVM command line takes
        // precedence.
        if (System.getProperty("sqlite.purejava") == null) {
            System.setProperty("sqlite.purejava", "true");
        }
    }

    public DalviBex() {
        FMLJavaModLoadingContext.get().getModEventBus();
        MinecraftForge.EVENT_BUS.register(this);

        // Server-side-only: register server events and admin command without loading them on the client
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            MinecraftForge.EVENT_BUS.register(ServerRegistration.class);
            try {
                // The command class is loaded by name, so only a dedicated server loads it. A
                // failure is logged and construction continues.
                Class<?> commandClass = Class.forName("com.dalvibex.command.DalviBexCommand");
                MinecraftForge.EVENT_BUS.register(commandClass);
            } catch (Exception e) {
                LOGGER.error("DalviBex: failed to register admin command", e);
            }
        }

        DalviBexPackets.register();
    }
}
