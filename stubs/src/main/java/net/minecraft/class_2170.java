// Stand-in for Minecraft 1.21.1: CommandManager, with the vanilla commands the mod touches.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        class_3082.register(dispatcher);
        class_3045.register(dispatcher);
        class_3110.register(dispatcher);
        // There is no permission check here, unlike Minecraft, where /kick needs permission level
        // 3.
        dispatcher.register(method_9247("kick").then(method_9244("targets", class_2186.method_9308())
                .executes(ctx -> kick(ctx, "Kicked by an operator"))
                .then(method_9244("reason", StringArgumentType.greedyString())
                        .executes(ctx -> kick(ctx, StringArgumentType.getString(ctx, "reason"))))));
        // Null is passed as the registry access, where Fabric gives callbacks a real
        // CommandRegistryAccess.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_5364.DEDICATED);
    }

    /**
     * Always returns 1 here; Minecraft's /kick returns the number of players kicked.
     */
    private static int kick(CommandContext<class_2168> ctx, String reason) throws CommandSyntaxException {
        for (class_3222 player : class_2186.method_9312(ctx, "targets")) {
            player.field_13995.method_3760().remove(player, class_2561.method_43470(reason));
            ctx.getSource().method_9226(() -> class_2561.method_43469("commands.kick.success", player.method_5477(), reason), true);
        }
        return 1;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(line, source), line);
    }

    public void method_9249(ParseResults<class_2168> parseResults, String command) {
        class_2168 source = parseResults.getContext().getSource();
        try {
            dispatcher.execute(parseResults);
        } catch (CommandSyntaxException e) {
            source.sendError(e.getMessage());
        } catch (RuntimeException e) {
            source.sendError("An unexpected error occurred trying to execute that command: " + e);
        }
    }

    public enum class_5364 { DEDICATED }
}
