// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config").toAbsolutePath().normalize();

    public Path get() {
        return path;
    }

    /** Host side: points the folder elsewhere, always absolute and normalized as Forge's is. */
    public void set(Path dir) {
        path = dir.toAbsolutePath().normalize();
    }
}
