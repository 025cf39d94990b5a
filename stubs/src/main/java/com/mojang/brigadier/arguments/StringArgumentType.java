// Stand-in for Brigadier's StringArgumentType, word() only: one token of letters, digits and _ - . +
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public boolean accepts(String token) {
        return token.matches("[0-9A-Za-z_.+-]+");
    }
}
