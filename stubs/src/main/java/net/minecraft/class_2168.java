// Stand-in for Minecraft 1.21.1: ServerCommandSource, of a player or of the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;

    public class_2168(MinecraftServer server, class_1297 entity, String name) {
        this.server = server;
        this.entity = entity;
        this.name = name;
    }

    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (method_44023() == null) throw new CommandSyntaxException("A player is required to run this command here");
        return method_44023();
    }

    public MinecraftServer method_9211() { return server; }
    public class_1297 method_9228() { return entity; }
    public String method_9214() { return name; }

    /**
     * broadcastToOps is ignored here; in Minecraft, true also sends the feedback to the other
     * operators online.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    public void sendError(String message) {
        send(class_2561.method_43470(message).method_10862(class_2583.field_24360.method_10977(class_124.field_1061)));
    }

    private void send(class_2561 text) {
        if (method_44023() != null) method_44023().method_7353(text, false);
        else server.print("console", text);
    }
}
