// Stand-in for Minecraft 1.21.1: ScreenHandler, with the game's slot moving.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917 type;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917 type, int syncId) {
        this.type = type;
    }

    public class_3917 getType() { return type; }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {
        if (slot < 0 || slot >= field_7761.size()) return;
        class_1735 clicked = field_7761.get(slot);
        if (actionType == class_1713.QUICK_MOVE) {
            method_7601(player, slot);
        } else if (actionType == class_1713.PICKUP) {
            // Swaps the cursor and the slot: picks a stack up, or puts the held one down.
            class_1799 held = cursor;
            // Ignores the button and never merges; Minecraft merges matching stacks, and
            // right-click moves half or one.
            cursor = clicked.method_7677();
            clicked.method_53512(held);
        } else if (actionType == class_1713.PICKUP_ALL && !cursor.method_7960() && !clicked.method_7681()) {
            // A double-click fills the held stack from every slot with the same item that method_7613 allows.
            for (class_1735 from : field_7761) {
                class_1799 stack = from.method_7677();
                // Compares the item only, in one pass; Minecraft also matches components and takes
                // non-full stacks first.
                if (!stack.method_7960() && stack.getItem().equals(cursor.getItem()) && method_7613(cursor, from)) {
                    cursor.setCount(cursor.method_7947() + stack.method_7971(cursor.getMaxCount() - cursor.method_7947()).method_7947());
                    from.method_7668();
                }
            }
        }
    }

    public boolean method_7613(class_1799 stack, class_1735 slot) { return true; }

    public void method_7595(class_1657 player) {
    }

    /** Merges the stack into matching stacks of slots start..end, then into empty ones; true if any moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 target = slot.method_7677();
                // Compares the item only; Minecraft also matches components.
                if (pass == 0 && !target.method_7960() && target.getItem().equals(stack.getItem())) {
                    int room = Math.min(stack.method_7947(), target.getMaxCount() - target.method_7947());
                    if (room > 0) {
                        target.setCount(target.method_7947() + room);
                        stack.setCount(stack.method_7947() - room);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && target.method_7960()) {
                    // No slot insert check or slot limit here, unlike Minecraft.
                    slot.method_53512(stack.method_7971(stack.method_7947()));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
