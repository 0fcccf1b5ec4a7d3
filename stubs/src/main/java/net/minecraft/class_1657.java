// Stand-in for Minecraft 1.21.1: PlayerEntity, with its inventory and open screen.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private int syncId;
    public class_1703 field_7512;

    protected class_1657(GameProfile profile) {
        super(profile.getId(), profile.getName());
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }

    public abstract void method_7353(class_2561 message, boolean overlay);

    /**
     * Minecraft first closes the open screen and gives empty on a null menu; not here.
     */
    public OptionalInt method_17355(class_3908 factory) {
        syncId = syncId % 100 + 1;
        field_7512 = factory.createMenu(syncId, inventory, this);
        return OptionalInt.of(syncId);
    }
}
