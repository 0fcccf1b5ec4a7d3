// Stand-in for Minecraft 1.21.1: ScreenHandlerType, the generic 9-wide chests.
package net.minecraft;

public class class_3917 {
    public static final class_3917 field_18664 = new class_3917(1);
    public static final class_3917 field_18665 = new class_3917(2);
    public static final class_3917 field_17326 = new class_3917(3);
    public static final class_3917 field_18666 = new class_3917(4);
    public static final class_3917 field_18667 = new class_3917(5);
    public static final class_3917 field_17327 = new class_3917(6);
    private final int rows;

    private class_3917(int rows) {
        this.rows = rows;
    }

    /**
     * Minecraft's ScreenHandlerType has no such toString, and its id comes from the registry.
     */
    @Override public String toString() { return "generic_9x" + rows; }
}
