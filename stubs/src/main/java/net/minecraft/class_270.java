// Stand-in for Minecraft 1.21.1: AbstractTeam.
package net.minecraft;

public abstract class class_270 {
    public enum class_272 { field_1442 }
}
