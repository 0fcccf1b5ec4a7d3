// Stand-in for Minecraft 1.21.1: EntityArgumentType, for online players by name ("@a" for all).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    public static class_2186 method_9305() { return new class_2186(); }
    public static class_2186 method_9308() { return new class_2186(); }

    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9211().method_3760().method_14566(ctx.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        // "@a" is the only selector here; Minecraft also parses others such as @p, @r and @s.
        if (ctx.getArgument(name, String.class).equals("@a")) {
            // With nobody online this gives an empty list, where Minecraft throws "No player was
            // found".
            return ctx.getSource().method_9211().method_3760().method_14571();
        }
        return List.of(method_9315(ctx, name));
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player");
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only player names are suggested, where Minecraft also offers selectors.
        List<String> names = ((class_2168) context.getSource()).method_9211().method_3760().method_14571().stream()
                .map(p -> p.method_7334().getName()).toList();
        return class_2172.method_9265(names, builder);
    }
}
