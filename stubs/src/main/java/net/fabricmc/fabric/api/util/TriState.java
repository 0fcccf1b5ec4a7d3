// Stand-in for Fabric API: true, false or not set.
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE, DEFAULT, TRUE;

    public static TriState of(boolean value) { return value ? TRUE : FALSE; }

    public boolean orElse(boolean value) { return this == DEFAULT ? value : this == TRUE; }
}
