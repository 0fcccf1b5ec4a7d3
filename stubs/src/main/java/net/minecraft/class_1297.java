// Stand-in for Minecraft 1.21.1: Entity.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final UUID uuid;
    private final String name;

    protected class_1297(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    /**
     * Plain name here; Minecraft adds the team prefix, suffix and hover text.
     */
    public class_2561 method_5476() { return method_5477(); }
    public abstract MinecraftServer method_5682();

    public class_2168 method_5671() {
        return new class_2168(method_5682(), this, name);
    }
}
