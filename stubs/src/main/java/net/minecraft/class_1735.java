// Stand-in for Minecraft 1.21.1: Slot.
package net.minecraft;

public class class_1735 {
    private final class_1263 inventory;
    private final int index;

    /**
     * The x and y arguments are dropped, while Minecraft's Slot keeps them as its screen position.
     */
    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
    }

    public class_1799 method_7677() { return inventory.method_5438(index); }
    public boolean method_7681() { return !method_7677().method_7960(); }

    public void method_53512(class_1799 stack) {
        inventory.method_5447(index, stack);
        method_7668();
    }

    public void method_7668() { inventory.method_5431(); }
}
