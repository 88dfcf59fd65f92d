// Stand-in for the host (Minecraft/Forge/Brigadier), written for the DalviBex mod; not the real API.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses from the start of the remaining input; returns the value and how many characters it took. */
    Parsed<T> parse(String remaining) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {}
}
