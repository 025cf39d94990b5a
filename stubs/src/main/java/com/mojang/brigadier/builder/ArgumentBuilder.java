// Stand-in for Brigadier's ArgumentBuilder: a command node with its children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    protected abstract boolean accepts(String token, Map<String, Object> parsed);

    /**
     * Brigadier's dispatcher tries every fitting child and keeps the best parse; this follows the
     * first accepting child and never backtracks.
     */
    public Command<S> find(String[] tokens, int next, S source, Map<String, Object> parsed) {
        if (next == tokens.length) return command;
        for (ArgumentBuilder<S, ?> argument : arguments) {
            if (argument.requirement.test(source) && argument.accepts(tokens[next], parsed)) {
                return argument.find(tokens, next + 1, source, parsed);
            }
        }
        return null;
    }
}
