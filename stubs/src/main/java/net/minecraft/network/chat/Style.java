// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.network.chat;

/** Text style; the stand-in draws no colours or fonts, so only the empty style exists. */
public class Style {
    public static final Style f_131099_ = new Style();
}
