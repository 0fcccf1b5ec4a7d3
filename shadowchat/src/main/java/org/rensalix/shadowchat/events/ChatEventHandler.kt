package org.rensalix.shadowchat.events

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import org.rensalix.shadowchat.api.ChatPreEvent
import org.rensalix.shadowchat.api.ShadowChat
import org.rensalix.shadowchat.compat.TriviaCompat
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.manager.BadWordManager
import org.rensalix.shadowchat.manager.ChatFormatManager
import org.rensalix.shadowchat.manager.IgnoreManager
import org.rensalix.shadowchat.manager.JoinMotdManager
import org.rensalix.shadowchat.manager.LogManager
import org.rensalix.shadowchat.manager.MentionManager
import org.rensalix.shadowchat.manager.NicknameManager
import org.rensalix.shadowchat.manager.PrefixManager
import org.rensalix.shadowchat.manager.SpamManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.manager.WeightManager
import org.rensalix.shadowchat.utils.FormatPermissionFilter
import org.rensalix.shadowchat.utils.PermissionsSystem
import org.rensalix.shadowchat.utils.RunLater

object ChatEventHandler {
    private val perms = PermissionsSystem()

    fun register() {
        ServerPlayConnectionEvents.JOIN.register { handler, _, server ->
            // Ensure groups are loaded before applying prefix
            server.execute {
                val p = handler.field_14140
                PrefixManager.ensureLoaded(p)

                // Join message (single path for JoinLeaveMessages)
                val joinCfg = ConfigManager.chatConfig.joinLeaveMessages
                // A blank joinMessage turns off the custom broadcast even when joinLeaveMessages
                // is enabled.
                val customJoinMsg = joinCfg.enabled && ConfigManager.chatConfig.joinMessage.isNotBlank()
                val joinComp = ChatFormatManager.getJoinMessage(p)
                // Determine if MOTD will be sent
                val motdCfg = ConfigManager.chatConfig.joinMotd
                val willSendMotd = motdCfg.enabled && motdCfg.lines.any { it.isNotBlank() }
                // The held-back copy is delivered only inside the MOTD send below, so holding it
                // back is allowed only when a MOTD will actually be sent.
                val joinBefore = willSendMotd && customJoinMsg && motdCfg.sendBeforeJoinMessage
                if (customJoinMsg) {
                    if (joinBefore) {
                        // Broadcast join message to others first; new player gets it after their MOTD
                        server.method_3760().method_14571().forEach { other ->
                            if (other != p) other.method_7353(joinComp, false)
                        }
                    } else {
                        // Broadcast to all (including the joining player)
                        server.method_3760().method_43514(joinComp, false)
                    }
                    // Fire custom join event (player, Text)
                    try {
                        ShadowChat.get().fireJoin(p, joinComp)
                    } catch (_: Throwable) {
                        // ignore event bus errors
                    }
                }
                // Initial tab header/footer for the joining player
                if (ConfigManager.chatConfig.chatSystems.tab) TabListManager.sendHeaderFooter(p)

                // Enforce team mapping then push display name update
                WeightManager.applyTeam(p)
                if (ConfigManager.chatConfig.chatSystems.tab) TabListManager.pushDisplayNameUpdate(p)
                // Join MOTD: schedule sending after configured ticks
                try {
                    if (willSendMotd) {
                        // Negative tick counts are clamped to 0, which sends the MOTD immediately
                        // instead of scheduling it.
                        val delay = motdCfg.sendAfterTicks.coerceAtLeast(0)
                        val send = {
                            JoinMotdManager.send(p)
                            // If the join message was held back, deliver it to the joining player after the MOTD
                            if (joinBefore) p.method_7353(joinComp, false)
                        }
                        // A zero delay runs inline within this execute block rather than through
                        // RunLater.
                        if (delay <= 0) send() else RunLater.run(server, delay) { send() }
                    }
                } catch (_: Throwable) { }
            }
            // Reapply nickname after reconnect if previously set
            val raw = NicknameManager.getRaw(handler.field_14140)
            if (raw != null) {
                val p = handler.field_14140
                NicknameManager.setNickname(p, raw)
                try {
                    WeightManager.applyTeam(p)
                    if (ConfigManager.chatConfig.chatSystems.tab) TabListManager.pushDisplayNameUpdate(p)
                } catch (_: Throwable) {
                    // Ignore reapply errors gracefully
                }
            }
        }

        // After server fully started, refresh tab team weights.
        ServerLifecycleEvents.SERVER_STARTED.register { srv ->
            WeightManager.refreshAll(srv)
            if (ConfigManager.chatConfig.chatSystems.tab) TabListManager.refreshAll(srv)
        }

        ServerPlayConnectionEvents.DISCONNECT.register { handler, server ->
            val p = handler.field_14140
            val joinLeaveCfg = ConfigManager.chatConfig.joinLeaveMessages
            val customLeaveMsg = joinLeaveCfg.enabled && ConfigManager.chatConfig.leaveMessage.isNotBlank()
            if (customLeaveMsg) {
                // Built before PrefixManager.unload below, while the player's cached prefix data
                // is still loaded.
                val leaveComp = ChatFormatManager.getLeaveMessage(p)
                // Broadcast to all
                server.method_3760().method_43514(leaveComp, false)
                try { ShadowChat.get().fireLeave(p, leaveComp) } catch (_: Throwable) {}
            }
            // Release cached prefix data for the leaving player
            PrefixManager.unload(p)
        }

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register { signedMessage, player, params ->
            // Fire pre-chat event to allow addons to modify/cancel.
            val api = try { ShadowChat.get() } catch (_: Throwable) { null }
            // If ShadowChat.get() throws, api is null: no pre or post events fire and the filters
            // always apply.
            val pre = api?.fireChatPre(ChatPreEvent(player, signedMessage.method_44862()))
            // A cancelled message is dropped before spam checks, logging and delivery.
            if (pre?.cancel == true) return@register false
            val rawMessage = pre?.message ?: signedMessage.method_44862()
            val bypassFilters = pre?.bypassFilters == true

            // Spam check (skip if bypassing processing filters per addon request)
            if (!bypassFilters && ConfigManager.chatConfig.chatSystems.spam) {
                if (SpamManager.shouldBlock(player)) {
                    SpamManager.warn(player)
                    // Blocked spam returns before trivia detection, logging and delivery.
                    return@register false
                }
            }

            // Addon: Trivia auto-answer detection
            TriviaCompat.tryAnswerTrivia(player, rawMessage)

            // censor first (plain)
            val (filtered, offense, plainOriginal) = if (bypassFilters) Triple(rawMessage, 0, rawMessage) else BadWordManager.filterMessage(rawMessage)
            if (!bypassFilters) BadWordManager.handleBadWords(player, offense)
            // then strip disallowed colors if user lacks permission
            val colorFiltered = if (bypassFilters) filtered else FormatPermissionFilter.filter(filtered, player.method_5671())

            // Build formatted message: honor override if provided by addon
            val formatted = pre?.overrideFormatted ?: ChatFormatManager.getChatMessage(player, colorFiltered)
            // Mentions operate on filtered (unformatted) text
            MentionManager.handleMentions(filtered, player)
            // Logs the third value from filterMessage, or rawMessage when bypassing, never the
            // color-filtered or formatted text.
            LogManager.logChat(player, plainOriginal)

            // Send to sender (always) and recipients (respect ignore unless bypass)
            val hasBypass = perms.hasPermission(player.method_5671(), "shadowchat.ignore.bypass")
            val players = player.field_13995.method_3760().method_14571()
            for (recipient in players) {
                if (recipient == player) {
                    recipient.method_7353(formatted, false)
                    continue
                }
                // Argument order is (recipient, sender): the recipient's ignore list decides
                // delivery.
                if (hasBypass || !IgnoreManager.isIgnoring(recipient.method_5667(), player.method_5667())) {
                    recipient.method_7353(formatted, false)
                }
            }
            // Fire post-chat event to addons
            try { api?.fireChatPost(player, formatted) } catch (_: Throwable) {}

            // Fire vanilla chat message event for addon compatibility
            try {
                // Because this handler returns false, Fabric does not fire CHAT_MESSAGE itself, so
                // it is invoked here by hand; listener errors are swallowed.
                val evt = ServerMessageEvents.CHAT_MESSAGE.invoker()
                evt.onChatMessage(signedMessage, player, params)
            } catch (_: Throwable) {}

            // Always prevent vanilla broadcast; formatted already sent directly.
            return@register false
        }
    }
}
