/*
 * Runs text through placeholder parsers from optional mods, calling a parser only when its mod is
 * loaded and feeding each parser's output into the next. The TextPlaceholderAPI render method is
 * looked up by reflection on each call, so this code needs no compile-time link to that mod.
 */
package org.rensalix.shadowchat.bridge

import java.lang.reflect.Method

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222

object PlaceholderBridge {
    private data class Bridge(
        val modId: String,
        val parser: (class_3222, String) -> String
    )

    private val bridges: List<Bridge> = listOf(
        Bridge("text_placeholder_api") { player, txt -> renderTextPlaceholders(player, txt) }
    )

    fun apply(player: class_3222, string: String): String {
        var out = string
        for (b in bridges) {
            if (FabricLoader.getInstance().isModLoaded(b.modId)) {
                // If a parser throws, including when the reflective lookup fails, the text keeps
                // its value from before that parser and the loop moves on.
                try { out = b.parser(player, out) } catch (_: Throwable) { /* ignore */ }
            }
        }
        return out
    }

    private fun renderTextPlaceholders(player: class_3222, txt: String): String {
        // eu.pb4.textplaceholderapi.TextPlaceholderAPI#render(ServerPlayerEntity, String)
        val cls = Class.forName("eu.pb4.textplaceholderapi.TextPlaceholderAPI")
        val meth: Method = cls.getMethod(
            "render",
            class_3222::class.java,
            String::class.java
        )
        return meth.invoke(null, player, txt) as String
    }
}
