/*
 * Rewrites a vanilla advancement message into a configured template, or returns the original
 * message unchanged. The suffix of the translation key picks the task, goal or challenge template,
 * and the second translation argument becomes the advancement title. buildFromTemplate splits the
 * template at its three tokens. The text between tokens goes through the placeholder bridge, then
 * the custom color parser, then the placeholder parser. Each token becomes a finished component,
 * so player names and titles are never parsed for placeholders or color codes.
 */
package org.rensalix.shadowchat.manager

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import net.minecraft.class_2561
import net.minecraft.class_2588
import net.minecraft.class_3222
import org.rensalix.shadowchat.bridge.PlaceholderBridge
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.utils.CustomColorParser

object AdvancementFormatManager {

    fun formatFromVanilla(player: class_3222, vanilla: class_2561): class_2561 {
        val cfg = ConfigManager.chatConfig.advancementFormats
        if (!cfg.enabled) return vanilla

        // Only translatable content has a key and arguments, so any other content falls back to
        // the vanilla text. A key with an unknown suffix does the same.
        val content = vanilla.method_10851() as? class_2588 ?: return vanilla
        val key = content.method_11022()
        val args = content.method_11023()

        val template = when {
            key.endsWith(".task") -> cfg.task
            key.endsWith(".goal") -> cfg.goal
            key.endsWith(".challenge") -> cfg.challenge
            else -> return vanilla
        }

        // The title is read from argument index 1. If that argument is missing or is not a
        // component, an empty literal is used, and "%advancement%" then renders as nothing.
        val advTitle = args.getOrNull(1) as? class_2561 ?: class_2561.method_43470("")

        return buildFromTemplate(player, template, advTitle)
    }

    private fun buildFromTemplate(
        player: class_3222,
        rawTemplate: String,
        advancementTitle: class_2561
    ): class_2561 {
        val ctx = PlaceholderContext.of(player)
        val tokens = listOf("%player_display%", "%player%", "%advancement%")

        val out = class_2561.method_43470("")
        var s = rawTemplate

        // Repeatedly split at the earliest token, parsing the text before it
        while (s.isNotEmpty()) {
            var bestToken: String? = null
            var bestIdx = Int.MAX_VALUE

            for (t in tokens) {
                val idx = s.indexOf(t)
                // The strict comparison keeps whichever token occurs first in the remaining text.
                // For example, in "%player% got %advancement%", "%player%" at index 0 is chosen
                // first.
                if (idx >= 0 && idx < bestIdx) {
                    bestIdx = idx
                    bestToken = t
                }
            }

            if (bestToken == null) {

                out.method_10852(parseSegment(player, ctx, s))
                break
            }

            val before = s.substring(0, bestIdx)
            out.method_10852(parseSegment(player, ctx, before))

            val tokenComponent = tokenText(player, advancementTitle, bestToken) ?: class_2561.method_43473()
            out.method_10852(tokenComponent)

            // The loop continues after the consumed token. For example, with s = "%player% did
            // it", bestIdx is 0 and the token length is 8, so the rest is " did it".
            s = s.substring(bestIdx + bestToken.length)
        }

        return out
    }

    private fun tokenText(player: class_3222, advancementTitle: class_2561, token: String): class_2561? {
        return when (token) {
            "%player_display%" -> player.method_5476()
            "%player%" -> class_2561.method_43470(player.method_7334().name)
            "%advancement%" -> advancementTitle
            else -> null
        }
    }

    private fun parseSegment(player: class_3222, ctx: PlaceholderContext, segment: String): class_2561 {
        // An empty segment appears when the template starts with a token or has two tokens side by
        // side. It returns an empty component without calling any parser.
        if (segment.isEmpty()) return class_2561.method_43473()

        val bridged = PlaceholderBridge.apply(player, segment)
        val colored = CustomColorParser.processAllFormats(bridged)
        return Placeholders.parseText(colored, ctx)
    }
}
