// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.server.packs.resources;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Resource extends Closeable {
    InputStream getInputStream();

    @Override
    default void close() throws IOException {
        getInputStream().close();
    }
}
