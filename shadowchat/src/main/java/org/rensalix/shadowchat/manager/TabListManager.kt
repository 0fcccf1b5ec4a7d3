/*
 * Builds the text players see in the tab list and sends it to them. entryText splits the
 * configured player format around one display-name token, formats the two ends with basic
 * replacements and PrefixManager, and puts the nickname- or rank-based name between them. Header
 * and footer lines are joined and run through PlaceholderBridge, CustomColorParser and the
 * Placeholders API. Only the sending methods check the tab switch; entryText does not.
 */
package org.rensalix.shadowchat.manager

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders

import java.util.EnumSet

import net.minecraft.class_2561
import net.minecraft.class_2703
import net.minecraft.class_2772
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.rensalix.shadowchat.bridge.PlaceholderBridge
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.RankFormat
import org.rensalix.shadowchat.utils.CustomColorParser
import org.rensalix.shadowchat.utils.PermissionsSystem

object TabListManager {

    private val isTabEnabled: Boolean
        get() = ConfigManager.chatConfig.chatSystems.tab

    private val perms = PermissionsSystem()

    /**
     * Returns the first rank format in config order whose permission the player holds, so earlier
     * entries win; it is null if the rank-format system is off or nothing matches.
     */
    private fun getRankFormat(p: class_3222): RankFormat? {
        if (!ConfigManager.chatConfig.chatSystems.rankFormat) return null
        return ConfigManager.chatConfig.rankFormats.firstOrNull { rf ->
            perms.hasPermission(p.method_5671(), rf.rankPermission)
        }
    }

    /**
     * A non-blank nickname beats every template; otherwise a non-blank rankDisplayName is used,
     * else the global displayName. Both paths replace %player:name% before placeholders and colors
     * run.
     */
    private fun buildDisplayNameForTab(player: class_3222): class_2561 {
        val ctx = PlaceholderContext.of(player)
        val nickRaw = NicknameManager.getRaw(player)
        if (!nickRaw.isNullOrBlank()) {
            val nick = nickRaw.replace("%player:name%", player.method_5477().string)
            val nickWithApi = PlaceholderBridge.apply(player, nick)
            return Placeholders.parseText(CustomColorParser.processAllFormats(nickWithApi), ctx)
        }
        val rank = getRankFormat(player)
        val template = rank?.rankDisplayName?.takeIf { it.isNotBlank() }
            ?: ConfigManager.chatConfig.displayName
        val raw = template.replace("%player:name%", player.method_5477().string)
        val withApi = PlaceholderBridge.apply(player, raw)
        return Placeholders.parseText(CustomColorParser.processAllFormats(withApi), ctx)
    }

    private fun applyBasicReplacements(player: class_3222, s: String): String {
        var x = s

        x = x.replace("%nickname%", NicknameManager.getDisplayName(player))
        x = x.replace("%display_name%", NicknameManager.getDisplayName(player))
        x = x.replace("%name%", player.method_5477().string)

        return x
    }

    /**
     * Each list entry becomes one row through the newline join; the cast expects a context built
     * from a server player, as sendHeaderFooter makes.
     */
    private fun parse(lines: List<String>, ctx: PlaceholderContext): class_2561 {
        val joined = lines.joinToString("\n")
        val withApi = PlaceholderBridge.apply(ctx.player() as class_3222, joined)
        return Placeholders.parseText(CustomColorParser.processAllFormats(withApi), ctx)
    }

    fun entryText(p: class_3222): class_2561 {
        val cfg = ConfigManager.chatConfig.tab

        val fmt = cfg.playerFormat

        // The escaped forms are matched too, before the plain ones inside them. Only the first
        // token found in this list order, at its first occurrence, is swapped for the
        // nickname-aware name.
        val tokens = listOf(
            "\\\${displayname}", "\${displayname}",
            "\\\${display_name}", "\${display_name}",
            "%displayname%", "%display_name%"
        )
        // The contains check is case-sensitive, and when several tokens are present the list
        // order, not their position in fmt, picks one.
        val token = tokens.firstOrNull { fmt.contains(it) }

        if (token != null) {
            // For "[%display_name%] x", beforeRaw is "[" and afterRaw is "] x".
            val idx = fmt.indexOf(token)
            val beforeRaw = fmt.substring(0, idx)
            // For "%display_name% | %display_name%", the second occurrence stays in afterRaw and
            // is filled by applyBasicReplacements with NicknameManager.getDisplayName instead.
            val afterRaw = fmt.substring(idx + token.length)

            // 1) Apply the basic placeholders to the parts before/after too (e.g. %name%, %nickname%)
            val beforeReplaced = applyBasicReplacements(p, beforeRaw)
            val afterReplaced = applyBasicReplacements(p, afterRaw)

            // 2) Apply the PrefixManager prefixes to the ends of the format
            val before = PrefixManager.parseWithPrefixes(p, beforeReplaced)
            val after = PrefixManager.parseWithPrefixes(p, afterReplaced)

            // 3) Only the Display Name goes through the nickname system
            val displayText = buildDisplayNameForTab(p)

            // Appending to an empty literal root joins the three parsed pieces without adding
            // text.
            return class_2561.method_43470("")
                .method_10852(before)
                .method_10852(displayText)
                .method_10852(after)
        } else {
            // With no token the whole format is one piece, so the nickname and rank templates of
            // buildDisplayNameForTab are not used.
            val raw = applyBasicReplacements(p, fmt)
            return PrefixManager.parseWithPrefixes(p, raw)
        }
    }

    fun sendHeaderFooter(player: class_3222) {
        if (!isTabEnabled) return
        val cfg = ConfigManager.chatConfig.tab
        val ctx = PlaceholderContext.of(player)
        player.field_13987.method_14364(
            class_2772(
                parse(cfg.header, ctx),
                parse(cfg.footer, ctx)
            )
        )
    }

    fun pushDisplayNameUpdate(player: class_3222) {
        if (!isTabEnabled) return
        // Builds one class_2703 packet with only the field_29139 action for this single player and
        // passes it to method_14581 of the server's player manager.
        player.field_13995.method_3760().method_14581(
            class_2703(
                EnumSet.of(class_2703.class_5893.field_29139),
                listOf(player)
            )
        )
    }

    fun refreshAll(server: MinecraftServer) {
        if (!isTabEnabled) return
        // The tab switch is checked here and again inside each called method.
        server.method_3760().method_14571().forEach {
            sendHeaderFooter(it)
            pushDisplayNameUpdate(it)
        }
    }
}
