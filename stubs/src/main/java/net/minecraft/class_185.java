// Stand-in for Minecraft 1.21.1: AdvancementDisplay.
package net.minecraft;

/**
 * Only title, frame and chat flag are kept, while Minecraft also keeps icon, description,
 * background, toast and hidden.
 */
public record class_185(class_2561 title, class_189 frame, boolean announceToChat) {
    public class_189 method_815() { return frame; }
    public class_2561 method_811() { return title; }
    public boolean method_808() { return announceToChat; }
}
