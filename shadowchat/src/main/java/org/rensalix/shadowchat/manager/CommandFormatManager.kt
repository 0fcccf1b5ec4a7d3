/*
 * Turns configured templates for private messages, say, me, spy and broadcast into styled text.
 * Each method fills %-tokens by plain string replacement, then converts custom colour syntax and
 * resolves placeholders, using the command source as context. When the source is a player, names
 * come from NicknameManager; otherwise the source's own name is used.
 */
package org.rensalix.shadowchat.manager

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import net.minecraft.class_2168
import net.minecraft.class_2561
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.utils.CustomColorParser

object CommandFormatManager {
    fun formatMsgSent(source: class_2168, receiverName: String, message: String): class_2561 {
        // A source without a player, such as the console, falls back to the source's name.
        val senderNick = source.method_44023()?.let { NicknameManager.getDisplayName(it) } ?: source.method_9214()
        // %message% is replaced last, so tokens typed inside a message are not expanded.
        val raw = ConfigManager.chatConfig.commandFormats.msgSent
            .replace("%receiver%", receiverName)
            .replace("%sender%", senderNick)
            .replace("%message%", message)
        return parse(raw, source)
    }

    fun formatMsgReceived(source: class_2168, senderName: String, message: String): class_2561 {
        // The source here is the receiving side: its nickname fills %receiver%, while the sender's
        // name arrives ready-made.
        val targetNick = source.method_44023()?.let { NicknameManager.getDisplayName(it) } ?: source.method_9214()
        val raw = ConfigManager.chatConfig.commandFormats.msgReceived
            .replace("%sender%", senderName)
            .replace("%receiver%", targetNick)
            .replace("%message%", message)
        return parse(raw, source)
    }

    fun formatSay(source: class_2168, message: String): class_2561 {
        val say = ConfigManager.chatConfig.commandFormats.say
        // The raw nickname is used, so its formatting codes are parsed with the template. A null
        // nickname also falls back to the source name.
        val raw = (source.method_44023()?.let { NicknameManager.getRaw(it) }
            ?: source.method_9214())
            .let { say.replace("%player%", it).replace("%message%", message) }
        return parse(raw, source)
    }

    fun formatMe(source: class_2168, message: String): class_2561 {
        val me = ConfigManager.chatConfig.commandFormats.me
        val raw = (source.method_44023()?.let { NicknameManager.getRaw(it) }
            ?: source.method_9214())
            .let { me.replace("%player%", it).replace("%message%", message) }
        return parse(raw, source)
    }

    /**
     * Every value arrives as a ready string; the source only supplies placeholder context.
     */
    fun formatSpy(source: class_2168, sender: String, targets: String, msg: String): class_2561 {
        val raw = ConfigManager.chatConfig.commandFormats.spy
            .replace("%sender%", sender)
            .replace("%targets%", targets)
            .replace("%message%", msg)
        return parse(raw, source)
    }

    private fun parse(text: String, source: class_2168): class_2561 {
        // Custom colour syntax must be converted before placeholder parsing reads the text.
        val preparsed = CustomColorParser.processAllFormats(text)
        val ctx = PlaceholderContext.of(source)
        return Placeholders.parseText(preparsed, ctx)
    }

    fun formatBroadcast(source: class_2168, message: String): class_2561 {
        // Only %message% is filled; the sender appears only through placeholders resolved against
        // the source.
        val raw = ConfigManager.chatConfig.commandFormats.broadcast
            .replace("%message%", message)

        val preparsed = CustomColorParser.processAllFormats(raw)

        val ctx = PlaceholderContext.of(source)
        return Placeholders.parseText(preparsed, ctx)
    }
}
