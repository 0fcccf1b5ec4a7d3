// Stand-in for Minecraft 1.21.1: LivingEntity.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(UUID uuid, String name) {
        super(uuid, name);
    }

    /**
     * Empty here; Minecraft runs death handling.
     */
    public void method_6078(class_1282 damageSource) {
    }
}
