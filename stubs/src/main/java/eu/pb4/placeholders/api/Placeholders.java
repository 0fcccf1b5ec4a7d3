// Stand-in for Text Placeholder API: resolves %player:name%, %server:online% and %server:max_players%,
// keeping styles, and with the luckperms mod loaded %luckperms:prefix% and %luckperms:suffix% through the
// LuckPerms API (empty when unset or without a player); an unknown placeholder stays as written.
package eu.pb4.placeholders.api;

import java.util.Objects;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public final class Placeholders {
    private Placeholders() {
    }

    public static class_2561 parseText(class_2561 text, PlaceholderContext context) {
        class_5250 out = text.method_10851() instanceof class_2588 ? text.method_27661()
                : class_2561.method_43470(parseString(text.method_10851().asString(), context));
        if (!(text.method_10851() instanceof class_2588)) {
            text.method_10855().forEach(sibling -> out.method_10852(parseText(sibling, context)));
        }
        return out.method_10862(text.method_10866());
    }

    /** The same placeholders in a plain string. */
    public static String parseString(String text, PlaceholderContext context) {
        String out = text.replace("%server:online%", String.valueOf(context.server().method_3760().method_14571().size()))
                .replace("%server:max_players%", String.valueOf(MinecraftServer.MAX_PLAYERS));
        if (FabricLoader.getInstance().isModLoaded("luckperms")) out = luckPerms(out, context.player());
        return context.player() == null ? out : out.replace("%player:name%", context.player().method_7334().getName());
    }

    private static String luckPerms(String text, class_3222 player) {
        CachedMetaData meta = player == null ? null
                : LuckPermsProvider.get().getUserManager().getUser(player.method_5667()).getCachedData().getMetaData();
        return text.replace("%luckperms:prefix%", Objects.requireNonNullElse(meta == null ? null : meta.getPrefix(), ""))
                .replace("%luckperms:suffix%", Objects.requireNonNullElse(meta == null ? null : meta.getSuffix(), ""));
    }
}
