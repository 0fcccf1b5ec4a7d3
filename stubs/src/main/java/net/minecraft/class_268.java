// Stand-in for Minecraft 1.21.1: Team.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    private class_124 color = class_124.field_1070;
    private boolean showFriendlyInvisibles = true;
    private class_272 nameTagVisibilityRule = class_272.field_1442;
    private class_272 deathMessageVisibilityRule = class_272.field_1442;

    class_268(String name) {
        this.name = name;
    }

    Set<String> players() { return players; }

    public String method_1197() { return name; }
    public Collection<String> method_1204() { return players; }
    /**
     * Setters here only store the value; Minecraft's also tell the scoreboard, which sends the
     * change to clients.
     */
    public void method_1138(class_2561 prefix) { this.prefix = prefix == null ? class_2561.method_43473() : prefix; }
    public void method_1139(class_2561 suffix) { this.suffix = suffix == null ? class_2561.method_43473() : suffix; }
    public void method_1141(class_124 color) { this.color = color; }
    public void method_1143(boolean value) { this.showFriendlyInvisibles = value; }
    public void method_1149(class_272 rule) { this.nameTagVisibilityRule = rule; }
    public void method_1133(class_272 rule) { this.deathMessageVisibilityRule = rule; }

    public class_2561 getPrefix() { return prefix; }
    public class_2561 getSuffix() { return suffix; }
    public class_124 getColor() { return color; }
}
