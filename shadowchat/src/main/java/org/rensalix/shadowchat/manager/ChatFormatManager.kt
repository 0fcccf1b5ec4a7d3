/*
 * Builds styled chat, join, leave and death messages for a player from template strings read from
 * ConfigManager on every call. A chat message uses the first rank format whose permission the
 * player holds, if rank formatting is enabled, and otherwise the default chat format. That
 * template is cut at the display-name token. The text on each side goes through PrefixManager, and
 * the display name (nickname, rank template or default template) is placed between them. Join,
 * leave and death messages only fill in the player's name before the same PrefixManager parsing.
 */
package org.rensalix.shadowchat.manager

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.RankFormat
import org.rensalix.shadowchat.utils.CustomColorParser
import org.rensalix.shadowchat.utils.PermissionsSystem

object ChatFormatManager {

    private val perms = PermissionsSystem()

    private fun getRankFormat(player: class_3222): RankFormat? {
        if (!ConfigManager.chatConfig.chatSystems.rankFormat) return null
        // The first matching entry wins, so the order of rankFormats decides precedence when a
        // player holds several rank permissions.
        return ConfigManager.chatConfig.rankFormats.firstOrNull { fmt ->
            perms.hasPermission(player.method_5671(), fmt.rankPermission)
        }
    }

    private fun buildDisplayName(player: class_3222, rank: RankFormat?): class_2561 {
        val ctx = PlaceholderContext.of(player)
        val nickRaw = NicknameManager.getRaw(player)
        // A non-blank nickname overrides both the rank display name and the configured default
        // display name.
        return if (!nickRaw.isNullOrBlank()) {
            Placeholders.parseText(CustomColorParser.processAllFormats(nickRaw), ctx)
        } else {
            val template = rank
                ?.rankDisplayName
                ?.takeIf { it.isNotBlank() }
                ?: ConfigManager.chatConfig.displayName

            // Only %player:name% is filled by hand, with the account name. Any other placeholder
            // is left for Placeholders.parseText.
            val rawName = template.replace("%player:name%", player.method_5477().string)
            Placeholders.parseText(CustomColorParser.processAllFormats(rawName), ctx)
        }
    }

    fun getChatMessage(player: class_3222, rawMessage: String): class_2561 {
        if (ConfigManager.chatConfig.chatSystems.rankFormat) {
            getRankFormat(player)?.let {
                // Returns early with the rank's own chat format. With no matching permission,
                // control falls through to the default format.
                return getFormatted(player, rawMessage, it.rankChatFormat, it)
            }
        }
        return getFormatted(player, rawMessage, ConfigManager.chatConfig.chatFormat, null)
    }

    private fun getFormatted(
        player: class_3222,
        rawMessage: String,
        formatRaw: String,
        rank: RankFormat?
    ): class_2561 {
        val displayText = buildDisplayName(player, rank)

        val (beforeRaw, afterRaw) = splitOnDisplayToken(formatRaw)

        val before = PrefixManager.parseWithPrefixes(player, beforeRaw)

        // Message tokens are filled only after the display name, so a message token placed before
        // it is not substituted. The player's text is parsed together with the template.
        val after = PrefixManager.parseWithPrefixes(
            player, replaceMessageTokens(afterRaw, rawMessage)
        )

        // The empty literal acts as a root, so each of the three parts keeps its own styling as a
        // sibling.
        return class_2561.method_43470("")
            .method_10852(before)
            .method_10852(displayText)
            .method_10852(after)
    }

    // Splits the format at the first display-name token (escaped form, then plain form)
    private fun splitOnDisplayToken(raw: String): Pair<String, String> {
        // The escaped form contains the plain form, so it is tried first; otherwise its backslash
        // would be left at the end of the prefix. Example: "<${display_name}> ${message}" gives
        // "<" and "> ${message}".
        val tokens = listOf("\\\${display_name}", "\${display_name}")
        for (t in tokens) {
            val idx = raw.indexOf(t)
            if (idx >= 0) {
                val before = raw.substring(0, idx)
                val after = raw.substring(idx + t.length)
                return before to after
            }
        }
        val cleaned = raw.replace("\${display_name}", "")
            .replace("\\\${display_name}", "")
        // With no token, the whole format becomes prefix text and nothing follows the display
        // name.
        return cleaned to ""
    }

    private fun replaceMessageTokens(raw: String, msg: String): String {
        // Escaped form first, so its backslash is consumed rather than left in front of the
        // message.
        return raw.replace("\\\${message}", msg)
            .replace("\${message}", msg)
    }

    fun getJoinMessage(player: class_3222): class_2561 {
        return parseFormat(ConfigManager.chatConfig.joinMessage, player)
    }

    fun getLeaveMessage(player: class_3222): class_2561 {
        return parseFormat(ConfigManager.chatConfig.leaveMessage, player)
    }

    private fun parseFormat(input: String, player: class_3222): class_2561 {
        // Here the nickname display name is inserted as a string before parsing, unlike chat,
        // where the name is parsed separately.
        val withNick = input.replace("%player:name%", NicknameManager.getDisplayName(player))
        return PrefixManager.parseWithPrefixes(player, withNick)
    }

    fun getDeathMessage(player: class_3222, default: class_2561): class_2561 {
        val baseDeath = ConfigManager.chatConfig.baseDeath
        // Same escaped-then-plain order. default.string flattens the original death text to plain
        // characters, dropping its styling.
        val s = baseDeath.replace("\\\${default_message}", default.string)
        val raw = s.replace("\${default_message}", default.string)
        return parseFormat(raw, player)
    }
}
