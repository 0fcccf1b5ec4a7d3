// Stand-in for Minecraft 1.21.1: MessageType and its Parameters, passed through the chat events.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    public record class_7602(String type, class_2561 name) {
    }
}
