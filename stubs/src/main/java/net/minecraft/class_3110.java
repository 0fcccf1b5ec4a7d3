// Stand-in for Minecraft 1.21.1: SayCommand (/say).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class class_3110 {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // There is no permission check here; Minecraft's /say needs permission level 2.
        dispatcher.register(class_2170.method_9247("say").then(class_2170.method_9244("message", StringArgumentType.greedyString())
                .executes(ctx -> {
                    method_43657(ctx, class_7471.method_45041(StringArgumentType.getString(ctx, "message")));
                    return 1;
                })));
    }

    private static void method_43657(CommandContext<class_2168> ctx, class_7471 message) {
        ctx.getSource().method_9211().method_3760().method_43514(class_2561.method_43469("chat.type.announcement",
                class_2561.method_43470(ctx.getSource().method_9214()), message.method_46291()), false);
    }
}
