package org.rensalix.shadowchat.manager

import java.util.UUID

import net.minecraft.class_3222

import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.SpamConfig
import org.rensalix.shadowchat.utils.CustomColorParser

/**
 * Per-player timestamp history and last-warning times, both keyed by UUID; entries are never
 * removed.
 */
object SpamManager {
    private val history: MutableMap<UUID, ArrayDeque<Long>> = LinkedHashMap()
    private val lastWarn: MutableMap<UUID, Long> = LinkedHashMap()

    private val cfg: SpamConfig get() = ConfigManager.chatConfig.spam

    /** Returns true if the player is spamming and their message should be blocked. */
    fun shouldBlock(player: class_3222): Boolean {
        // Only check when the spam system is enabled
        if (!ConfigManager.chatConfig.chatSystems.spam) return false

        val now = System.currentTimeMillis()
        val deque = history.getOrPut(player.method_5667()) { ArrayDeque() }

        // Drop timestamps outside the window
        while (deque.isNotEmpty() && now - deque.first() > cfg.windowMs) deque.removeFirst()

        // The current message is recorded before the check, so blocked messages also count. With
        // windowMs 10000 and maxMessages 3, a fourth message within 10 s is blocked.
        deque.addLast(now)

        return deque.size > cfg.maxMessages
    }

    /** Sends the warning to the player if they haven't been warned in the last second. */
    fun warn(player: class_3222) {
        if (!ConfigManager.chatConfig.chatSystems.spam) return
        val now = System.currentTimeMillis()
        // A missing entry reads as 0, so the first warning always goes out.
        if (now - (lastWarn[player.method_5667()] ?: 0L) < 1_000) return
        lastWarn[player.method_5667()] = now

        val text = cfg.warnMessage.replace("%player%", player.method_5477().string)
        player.method_7353(CustomColorParser.processAllFormats(text), false)
    }
}
