// Stand-in for Text Placeholder API: whom placeholders are resolved for.
package eu.pb4.placeholders.api;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only server and player; the library's record also carries source, world and profile.
 */
public record PlaceholderContext(MinecraftServer server, class_3222 player) {
    public static PlaceholderContext of(class_3222 player) {
        return new PlaceholderContext(player.field_13995, player);
    }

    public static PlaceholderContext of(class_2168 source) {
        return new PlaceholderContext(source.method_9211(), source.method_44023());
    }
}
