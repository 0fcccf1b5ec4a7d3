/*
 * Sends each non-blank configured join line to a player, but only when the feature is enabled.
 */
package org.rensalix.shadowchat.manager

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import net.minecraft.class_3222
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.utils.CustomColorParser

object JoinMotdManager {
    fun send(player: class_3222) {
        val cfg = ConfigManager.chatConfig.joinMotd
        if (!cfg.enabled) return

        val lines = cfg.lines.filter { it.isNotBlank() }
        if (lines.isEmpty()) return

        val ctx = PlaceholderContext.of(player)
        for (raw in lines) {
            // Replaces %player:name% with the nickname display name, then applies the custom color
            // formats, then parses placeholders in the player's context. The result is passed to
            // player.method_7353.
            val withName = raw.replace("%player:name%", NicknameManager.getDisplayName(player))
            val colored = CustomColorParser.processAllFormats(withName)
            val parsed = Placeholders.parseText(colored, ctx)
            player.method_7353(parsed, false)
        }
    }
}
