// Stand-in for Minecraft 1.21.1: Text.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.method_10862(method_10866());
        // Siblings are copied one by one here, while Minecraft's copy puts the same sibling
        // objects in a new list.
        method_10855().forEach(sibling -> copy.method_10852(sibling.method_27661()));
        return copy;
    }

    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().asString());
        method_10855().forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_7417.Literal(text));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }
}
