// Stand-in for Minecraft 1.21.1: ConnectedClientData; nothing here reads it.
package net.minecraft;

public class class_8792 {
}
