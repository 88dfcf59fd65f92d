// Stand-in for the host (Minecraft/Forge/Brigadier), written for the DalviBex mod; not the real API.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: letters, digits and _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** The rest of the line. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String remaining) throws CommandSyntaxException {
        if (greedy) {
            return new Parsed<>(remaining, remaining.length());
        }
        int end = 0;
        while (end < remaining.length() && isWordChar(remaining.charAt(end))) {
            end++;
        }
        // A stray character fails inside the parse here, while Brigadier ends the word there and
        // the dispatcher then reports that whitespace was expected.
        if (end < remaining.length() && remaining.charAt(end) != ' ') {
            throw new CommandSyntaxException("Invalid character in word: " + remaining.charAt(end));
        }
        if (end == 0) {
            throw new CommandSyntaxException("Expected string");
        }
        return new Parsed<>(remaining.substring(0, end), end);
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
