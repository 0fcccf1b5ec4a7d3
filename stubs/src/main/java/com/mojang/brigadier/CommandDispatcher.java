// Stand-in for Brigadier: a small working dispatcher (parse, execute, completion suggestions).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    public ParseResults<S> parse(String command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root);
        return new ParseResults<>(context, command, parseNodes(root, command, 0, context));
    }

    /** Parses the line from cursor on below node; on success the context holds the path. */
    private CommandSyntaxException parseNodes(CommandNode<S> node, String input, int cursor, CommandContextBuilder<S> context) {
        if (cursor >= input.length()) return null;
        CommandSyntaxException last = null;
        for (CommandNode<S> child : node.getRelevantNodes(new StringReader(input, cursor))) {
            if (!child.canUse(context.getSource())) continue;
            StringReader reader = new StringReader(input, cursor);
            CommandContextBuilder<S> attempt = context.copy();
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && input.charAt(reader.getCursor()) != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                attempt.withNode(child, value);
                CommandSyntaxException rest = reader.canRead() ? parseNodes(child, input, reader.getCursor() + 1, attempt) : null;
                if (rest == null) {
                    context.copyFrom(attempt);
                    return null;
                }
                last = rest;
            } catch (CommandSyntaxException e) {
                last = e;
            }
        }
        return last != null ? last : new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        // This runs only the one command the parse ended on, whereas Brigadier's execute also
        // follows redirects and forks and reports results to result consumers.
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + parse.getInput());
        return command.run(parse.getContext().build(parse.getInput()));
    }

    /** Suggestions for the last word of the line, from the node the words before it lead to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        int start = input.lastIndexOf(' ') + 1;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(parse.getContext().getSource(), root);
        if (start > 0 && parseNodes(root, input.substring(0, start - 1), 0, context) != null) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : context.getNode().getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                all.addAll(child.listSuggestions(context.build(input), builder).join().getList());
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
