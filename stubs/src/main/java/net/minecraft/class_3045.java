// Stand-in for Minecraft 1.21.1: MeCommand (/me).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class class_3045 {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("me").then(class_2170.method_9244("action", StringArgumentType.greedyString())
                .executes(ctx -> {
                    method_43645(ctx, class_7471.method_45041(StringArgumentType.getString(ctx, "action")));
                    return 1;
                })));
    }

    private static void method_43645(CommandContext<class_2168> ctx, class_7471 message) {
        // A plain translated line goes to everyone here; Minecraft broadcasts a signed chat
        // message of the emote type.
        ctx.getSource().method_9211().method_3760().method_43514(class_2561.method_43469("chat.type.emote",
                class_2561.method_43470(ctx.getSource().method_9214()), message.method_46291()), false);
    }
}
