// Stand-in for Brigadier: a parsed command line and the error that stopped it, if any.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final String input;
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, String input, CommandSyntaxException error) {
        this.context = context;
        this.input = input;
        this.error = error;
    }

    public CommandContextBuilder<S> getContext() { return context; }
    public String getInput() { return input; }
    public CommandSyntaxException getError() { return error; }
}
