// Stand-in for Minecraft 1.21.1: ScreenHandler, with the game's slot moving.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917 type;
    public final List<class_1735> field_7761 = new ArrayList<>();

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
        if (actionType == class_1713.QUICK_MOVE && slot >= 0 && slot < field_7761.size()) method_7601(player, slot);
    }

    public void method_7595(class_1657 player) {
    }

    /** Merges the stack into matching stacks of slots start..end, then into empty ones; true if any moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 target = slot.method_7677();
                if (pass == 0 && !target.method_7960() && target.getItem().equals(stack.getItem())) {
                    int room = Math.min(stack.method_7947(), target.getMaxCount() - target.method_7947());
                    if (room > 0) {
                        target.setCount(target.method_7947() + room);
                        stack.setCount(stack.method_7947() - room);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && target.method_7960()) {
                    slot.method_53512(stack.method_7971(stack.method_7947()));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
