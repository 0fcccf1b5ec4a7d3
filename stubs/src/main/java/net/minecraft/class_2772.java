// Stand-in for Minecraft 1.21.1: PlayerListHeaderS2CPacket.
package net.minecraft;

public record class_2772(class_2561 header, class_2561 footer) implements class_2596 {
}
