// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    @Override
    public int getWidth() {
        return pixels.m_84982_();
    }

    @Override
    public int getHeight() {
        return pixels.m_85084_();
    }
}
