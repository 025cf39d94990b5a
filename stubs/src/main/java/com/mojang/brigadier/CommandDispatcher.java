// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = root.find(input.split(" "), 0, source, arguments);
        // Brigadier throws its checked CommandSyntaxException here; this stub throws an unchecked
        // IllegalArgumentException.
        if (command == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }
}
