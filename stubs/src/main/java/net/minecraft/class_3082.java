// Stand-in for Minecraft 1.21.1: MessageCommand (/msg, /tell, /w).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Collection;

public class class_3082 {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        for (String name : new String[] {"msg", "tell", "w"}) {
            dispatcher.register(class_2170.method_9247(name).then(class_2170.method_9244("targets", class_2186.method_9308())
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(ctx -> {
                        method_13462(ctx.getSource(), class_2186.method_9312(ctx, "targets"),
                                class_7471.method_45041(StringArgumentType.getString(ctx, "message")));
                        return 1;
                    }))));
        }
    }

    private static void method_13462(class_2168 source, Collection<class_3222> targets, class_7471 message) {
        // The sender is shown by plain name here, where Minecraft uses the display name.
        class_2561 from = class_2561.method_43470(source.method_9214());
        for (class_3222 target : targets) {
            // Plain lines here; Minecraft sends signed chat messages of the incoming and outgoing
            // types.
            target.method_7353(class_2561.method_43469("commands.message.display.incoming", from, message.method_46291()), false);
            source.method_9226(() -> class_2561.method_43469("commands.message.display.outgoing", target.method_5476(), message.method_46291()), false);
        }
    }
}
