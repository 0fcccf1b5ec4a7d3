// Stand-in for Fabric API: chat messages; a message goes out only if every ALLOW listener allows it.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

/**
 * Fabric API also has game and command message events, which this stub leaves out.
 */
public final class ServerMessageEvents {
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(ls -> (m, p, params) ->
            ls.stream().allMatch(l -> l.allowChatMessage(m, p, params)));
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>(ls -> (m, p, params) ->
            ls.forEach(l -> l.onChatMessage(m, p, params)));

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params);
    }

    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params);
    }
}
