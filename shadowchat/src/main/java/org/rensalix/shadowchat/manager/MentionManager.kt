/*
 * Tells online players when their name appears in a chat message. For each online player other
 * than the sender, it skips anyone who ignores the sender, unless the sender holds the bypass
 * permission. It then tests the lowercased name against the lowercased message as a plain
 * substring. On a match it sends that player two lines built from the configured mention title and
 * message templates.
 */
package org.rensalix.shadowchat.manager

import net.minecraft.class_3222
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.utils.CustomColorParser
import org.rensalix.shadowchat.utils.PermissionsSystem

object MentionManager {

    private val perms = PermissionsSystem()

    fun handleMentions(message: String, sender: class_3222) {
        val server = sender.field_13995
        val lowerMessage = message.lowercase()

        val format = ConfigManager.chatConfig.mentionFormats
        
        // Check if sender has ignore bypass permission
        val bypassIgnore = perms.hasPermission(sender.method_5671(), "shadowchat.ignore.bypass")

        for (player in server.method_3760().method_14571()) {
            if (player == sender) continue

            // Check if target player is ignoring the sender (unless bypass permission)
            if (!bypassIgnore && IgnoreManager.isIgnoring(player.method_5667(), sender.method_5667())) {
                continue
            }

            val name = player.method_5477().string.lowercase()

            // If name not mentioned, skip
            if (!lowerMessage.contains(name)) continue

            // Mention: apply formatting from config
            val parsedTitleWithSender =
                format.mentionedTitle.replace("%sender%", sender.method_5477().string)
            val parsedMessage =
                format.mentionedMessage.replace("%message%", message)

            val title = CustomColorParser.processAllFormats(parsedTitleWithSender)
            val msg   = CustomColorParser.processAllFormats(parsedMessage)

            // Both sends are queued through the server's execute, so the title always arrives
            // before the message line.
            player.field_13995.execute {
                player.method_7353(title, false)
                player.method_7353(msg, false)
            }
        }
    }
}
