// Stand-in for Minecraft 1.21.1: PlayerListS2CPacket; each entry takes the player's tab name when built.
package net.minecraft;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2703 implements class_2596 {
    private final Map<String, class_2561> entries = new LinkedHashMap<>();

    public class_2703(EnumSet<class_5893> actions, Collection<class_3222> players) {
        for (class_3222 p : players) {
            class_2561 display = p.method_14206();
            // Null falls back to the plain name here; Minecraft sends null instead.
            entries.put(p.method_7334().getName(), display != null ? display : p.method_5477());
        }
    }

    public Map<String, class_2561> entries() { return entries; }

    public enum class_5893 { field_29139 }
}
