// Stand-in for Minecraft 1.21.1: CommandRegistryAccess (passed through, unused).
package net.minecraft;

public interface class_7157 {
}
