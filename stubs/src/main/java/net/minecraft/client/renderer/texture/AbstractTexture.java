// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public abstract int getWidth();

    public abstract int getHeight();
}
