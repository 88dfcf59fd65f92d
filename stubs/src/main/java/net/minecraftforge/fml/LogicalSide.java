// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.fml;

public enum LogicalSide { CLIENT, SERVER }
