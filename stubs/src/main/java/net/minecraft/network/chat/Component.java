// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
}
