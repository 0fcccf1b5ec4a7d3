// Stand-in for Minecraft 1.21.1: AdvancementFrame.
package net.minecraft;

import java.util.Locale;

public enum class_189 {
    TASK, GOAL, CHALLENGE;

    public class_5250 method_54932(class_8779 advancement, class_3222 player) {
        // The plain title is used here, where Minecraft shows a bracketed name with hover text.
        class_2561 title = advancement.display().map(class_185::method_811).orElse(class_2561.method_43473());
        return class_2561.method_43469("chat.type.advancement." + name().toLowerCase(Locale.ROOT), player.method_5476(), title);
    }
}
