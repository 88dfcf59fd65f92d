// Stand-in for the host (Minecraft/Forge/Brigadier), written for the DalviBex mod; not the real API.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing here, while Brigadier's register returns the built node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree word by word, skipping nodes the source may not use, and runs the command
     * of the node the input ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> candidates = roots;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        String rest = input;
        while (node == null || !rest.isEmpty()) {
            if (node != null) {
                rest = rest.substring(1);
            }
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            // The first usable child that matches wins, in the order the children were added;
            // Brigadier instead tries a matching literal before any argument and keeps the best of
            // several parses.
            for (ArgumentBuilder<S, ?> child : candidates) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    int taken = child.match(rest, arguments);
                    if (taken >= 0) {
                        next = child;
                        rest = rest.substring(taken);
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException(node == null
                        ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
            }
            node = next;
            candidates = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
