// Stand-in for Minecraft 1.21.1: DamageSource, named by its cause.
package net.minecraft;

public class class_1282 {
    private final String name;

    public class_1282(String name) {
        this.name = name;
    }

    public class_2561 method_5506(class_1309 killed) {
        return class_2561.method_43469("death.attack." + name, killed.method_5476());
    }
}
