// Stand-in for Brigadier's RequiredArgumentBuilder: a named node that parses one token.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;
    private final StringArgumentType type;

    /**
     * Brigadier keeps this constructor private and builds nodes through
     * RequiredArgumentBuilder.argument.
     */
    public RequiredArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected boolean accepts(String token, Map<String, Object> parsed) {
        if (!type.accepts(token)) return false;
        parsed.put(name, token);
        return true;
    }
}
