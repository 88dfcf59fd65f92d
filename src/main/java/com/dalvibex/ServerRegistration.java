package com.dalvibex;

import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.geo.GeoService;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registers server-only event handlers. Loaded only when the dedicated server registers it,
 * so the client never loads the class or resolves its dependencies (e.g. jBCrypt).
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class ServerRegistration {

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Order matters: config and geo data load before the database, and the event listener is
        // registered last so its handlers never see uninitialised state. Any failure skips the
        // remaining steps and is only logged, so the server keeps starting without them.
        try {
            DalviBexConfig.load();
            GeoService.init();
            // Reflection keeps ServerData out of this class's linked dependencies.
            Class<?> serverData = Class.forName("com.dalvibex.ServerData");
            serverData.getMethod("init").invoke(null);
            Class<?> eventsClass = Class.forName("com.dalvibex.DalviBexEvents");
            Object eventsListener = eventsClass.getConstructor().newInstance();
            MinecraftForge.EVENT_BUS.register(eventsListener);
        } catch (Exception e) {
            DalviBex.LOGGER.error("Failed to register DalviBex server events", e);
        }
    }
}
