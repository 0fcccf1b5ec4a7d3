// Stand-in for the mod "text_placeholder_api": renders the same placeholders as the Placeholders stand-in.
package eu.pb4.textplaceholderapi;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;
import net.minecraft.class_3222;

public final class TextPlaceholderAPI {
    private TextPlaceholderAPI() {
    }

    public static String render(class_3222 player, String text) {
        return Placeholders.parseString(text, PlaceholderContext.of(player));
    }
}
