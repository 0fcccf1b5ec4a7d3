// Stand-in for Minecraft 1.21.1: ClientConnection; the stand-in server has no network.
package net.minecraft;

public class class_2535 {
}
