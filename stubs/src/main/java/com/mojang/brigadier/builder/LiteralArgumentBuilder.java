// Stand-in for the host (Minecraft/Forge/Brigadier), written for the DalviBex mod; not the real API.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    /**
     * This constructor is public here, while Brigadier's is protected, so literal() is the usual
     * way in.
     */
    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public int match(String input, Map<String, Object> arguments) {
        boolean ends = input.length() == literal.length() || input.length() > literal.length() && input.charAt(literal.length()) == ' ';
        return input.startsWith(literal) && ends ? literal.length() : -1;
    }
}
