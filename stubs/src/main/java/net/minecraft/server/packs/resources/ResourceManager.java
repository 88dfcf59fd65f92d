// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Reads assets/<namespace>/<path> from the classpath. */
public class ResourceManager {
    /** getResource: throws when the asset is missing. */
    public Resource m_142591_(ResourceLocation id) throws IOException {
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(id.toString());
        }
        return () -> in;
    }
}
