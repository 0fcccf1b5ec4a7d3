// Stand-in for Minecraft 1.21.1: ItemStack, an item id and a count (64 to a stack).
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799("air", 0);
    private final String item;
    private int count;

    public class_1799(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public String getItem() { return item; }
    /**
     * Fixed at 64 for every item in this stub, unlike Minecraft, where the item sets it (1 for a
     * sword).
     */
    public int getMaxCount() { return 64; }
    public void setCount(int count) { this.count = count; }

    public boolean method_7960() { return this == field_8037 || count <= 0 || item.equals("air"); }
    public int method_7947() { return method_7960() ? 0 : count; }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        count -= taken;
        return new class_1799(item, taken);
    }

    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    @Override public String toString() { return method_7947() + " " + item; }
}
