// Stand-in for Minecraft 1.21.1: ServerPlayerEntity. What it receives is printed as "[Name] text".
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 field_13987;
    private final class_2985 advancementTracker = new class_2985(this);

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.field_13995 = server;
        this.field_13987 = new class_3244(this);
    }

    @Override public MinecraftServer method_5682() { return field_13995; }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13995.print(method_7334().getName(), message);
    }

    /** The name shown in the tab list; null shows the plain name. */
    public class_2561 method_14206() {
        return null;
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        class_2561 text = damageSource.method_5506(this);
        this.field_13995.method_3760().method_43514(text, false);
    }

    public class_2985 getAdvancementTracker() { return advancementTracker; }
}
