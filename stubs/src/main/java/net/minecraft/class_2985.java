// Stand-in for Minecraft 1.21.1: PlayerAdvancementTracker; announces a completed advancement to chat.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_2985 {
    private final class_3222 field_13391;
    private final Set<String> done = new HashSet<>();

    public class_2985(class_3222 owner) {
        this.field_13391 = owner;
    }

    /**
     * Any single criterion completes the advancement here; Minecraft needs all of its criteria.
     */
    public boolean method_12878(class_8779 advancement, String criterionName) {
        if (!done.add(advancement.id())) return false;
        advancement.display().ifPresent(display -> method_53637(advancement, display));
        return true;
    }

    private void method_53637(class_8779 advancement, class_185 display) {
        if (display.method_808()) {
            field_13391.method_5682().method_3760().method_43514(display.method_815().method_54932(advancement, field_13391), false);
        }
    }
}
