// Stand-in for Minecraft 1.21.1: ServerPlayNetworkHandler; prints the tab-list packets a player gets.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** cleanUp: broadcasts the left line. */
    void method_52415() {
        field_14140.field_13995.method_3760().method_43514(class_2561.method_43469("multiplayer.player.left", field_14140.method_5476())
                .method_10862(MinecraftServer.yellow()), false);
    }

    /**
     * Only tab header/footer and player list packets are printed, and any other packet is dropped;
     * Minecraft sends each packet to the client.
     */
    public void method_14364(class_2596 packet) {
        String name = field_14140.method_7334().getName();
        if (packet instanceof class_2772 tab) {
            field_14140.field_13995.print(name, class_2561.method_43470("tab header: ").method_10852(tab.header())
                    .method_10852(class_2561.method_43470(" / footer: ")).method_10852(tab.footer()));
        } else if (packet instanceof class_2703 list) {
            list.entries().forEach((other, display) -> field_14140.field_13995.print(name,
                    class_2561.method_43470("tab entry " + other + ": ").method_10852(display)));
        }
    }
}
