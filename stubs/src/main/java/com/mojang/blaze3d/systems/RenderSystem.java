// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** No renderer: only the bound texture is kept, for recorded images; scissor and colour do nothing. */
public class RenderSystem {
    private static ResourceLocation shaderTexture;

    /** setShaderTexture */
    public static void m_157456_(int unit, ResourceLocation texture) {
        // The unit is ignored here, unlike the game, which binds a texture per unit.
        shaderTexture = texture;
    }

    public static ResourceLocation getShaderTexture() {
        return shaderTexture;
    }

    /** setShaderColor */
    public static void m_157429_(float r, float g, float b, float a) {
    }

    /** enableScissor */
    public static void m_69488_(int x, int y, int w, int h) {
    }

    /** disableScissor */
    public static void m_69471_() {
    }
}
