// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        // Unlike the game, a replaced texture is not closed.
        textures.put(id, texture);
    }
}
