// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.server.packs.resources;

import java.io.InputStream;

public interface Resource {
    InputStream getInputStream();
}
