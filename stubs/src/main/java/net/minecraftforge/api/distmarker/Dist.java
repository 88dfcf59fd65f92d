// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
