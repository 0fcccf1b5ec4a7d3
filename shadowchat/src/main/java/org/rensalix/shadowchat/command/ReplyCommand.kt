/*
 * Registers /r, /reply and /replay as identical commands that privately message whoever the sender
 * last exchanged a message with, as tracked by ReplyManager. Each alias checks, in this order,
 * that the caller is a player, the spam guard, the stored partner UUID and whether that partner is
 * online. Any failure messages the sender and returns 0. sendPrivate then applies the ignore
 * rules, delivers both sides of the message, logs it and fires the API event. It also records each
 * player as the other's reply partner and copies the message to spies.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_3222

import org.rensalix.shadowchat.api.ShadowChat
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.manager.CommandFormatManager
import org.rensalix.shadowchat.manager.IgnoreManager
import org.rensalix.shadowchat.manager.LogManager
import org.rensalix.shadowchat.manager.NicknameManager
import org.rensalix.shadowchat.manager.ReplyManager
import org.rensalix.shadowchat.manager.SpamManager
import org.rensalix.shadowchat.manager.SpyManager
import org.rensalix.shadowchat.utils.PermissionsSystem

object ReplyCommand {

    private val perms = PermissionsSystem()

    fun register() {
        CommandRegistrationCallback.EVENT.register { d, _, _ ->
            registerAlias(d, "r")
            registerAlias(d, "reply")
            registerAlias(d, "replay")
        }
    }

    /**
     * Each alias is registered as its own complete tree, so all three share the same permission,
     * argument and handler.
     */
    private fun registerAlias(dispatcher: CommandDispatcher<class_2168>, name: String) {
        dispatcher.register(
            class_2170.method_9247(name)
                .requires { src -> perms.hasPermission(src, "shadowchat.reply") }
                .then(
                    class_2170.method_9244("message", StringArgumentType.greedyString())
                        .executes { ctx ->
                            val src = ctx.source

                            // A source with no player behind it gets onlyPlayers and result 0, and
                            // all the code below relies on a non-null sender.
                            val sender: class_3222 = src.method_44023() ?: run {
                                src.method_9226({ MessageManager.get(src, "onlyPlayers") }, false)
                                return@executes 0
                            }

                            // The spam guard applies only when the chat config enables it. It runs
                            // before the partner lookup, so a blocked sender is warned even when
                            // there is no one to reply to.
                            if (ConfigManager.chatConfig.chatSystems.spam && SpamManager.shouldBlock(sender)) {
                                SpamManager.warn(sender)
                                return@executes 0
                            }

                            val msg = StringArgumentType.getString(ctx, "message")

                            val lastUuid = ReplyManager.getLastUuid(sender)
                            if (lastUuid == null) {
                                sender.method_7353(MessageManager.get(sender, "replyNoOne"), false)
                                return@executes 0
                            }

                            // The partner is looked up by UUID in the server's player list, so a
                            // partner who rejoined is still found, while one who has left gives
                            // null.
                            val target = src.method_9211().method_3760().method_14602(lastUuid)
                            if (target == null) {
                                sender.method_7353(MessageManager.get(sender, "replyTargetOffline"), false)
                                // This clears the reply state that is keyed by the sender's UUID.
                                ReplyManager.clearPlayer(sender.method_5667())
                                return@executes 0
                            }

                            sendPrivate(src, sender, target, msg)
                            1
                        }
                )
        )
    }

    private fun sendPrivate(
        source: class_2168,
        sender: class_3222,
        target: class_3222,
        content: String
    ) {
        // The bypass is checked against the sender's own command source, and it skips both ignore
        // checks below.
        val bypassIgnore = perms.hasPermission(sender.method_5671(), "shadowchat.ignore.bypass")

        // Without the bypass permission, ignores in either direction block the message
        if (!bypassIgnore) {
            // This check runs first, so when both players ignore each other the sender is told
            // that the target is blocking them.
            if (IgnoreManager.isIgnoring(target.method_5667(), sender.method_5667())) {
                sender.method_7353(
                    MessageManager.get(sender, "ignoreMsgBlockedByTarget", "target" to target.method_5477().string),
                    false
                )
                return
            }

            if (IgnoreManager.isIgnoring(sender.method_5667(), target.method_5667())) {
                sender.method_7353(
                    MessageManager.get(sender, "ignoreMsgYouIgnoring", "target" to target.method_5477().string),
                    false
                )
                return
            }
        }

        val senderNick = NicknameManager.getDisplayName(sender)
        val targetNick = NicknameManager.getDisplayName(target)

        // The recipient's line is formatted against the target's source and the echo against the
        // command source, and both use the NicknameManager display names.
        target.method_7353(CommandFormatManager.formatMsgReceived(target.method_5671(), senderNick, content), false)
        source.method_9226({ CommandFormatManager.formatMsgSent(source, targetNick, content) }, false)

        LogManager.logPrivate(senderNick, targetNick, content)
        // Any Throwable from the API event is swallowed, so a failing listener cannot stop the
        // reply bookkeeping and spy copies below.
        try { ShadowChat.get().firePrivateMessage(sender, listOf(target), content) } catch (_: Throwable) {}

        // The partner is set in both directions, so after A messages B, either of them can answer
        // with /r.
        ReplyManager.setLast(sender, target)
        ReplyManager.setLast(target, sender)

        // Spying is gated on the sender. The line is built once and sent to every online spy
        // except the two participants, who are compared by identity. It names the sender by
        // nickname and the target by its method_5477 text.
        if (SpyManager.canBeSpied(sender)) {
            val spyMsg = CommandFormatManager.formatSpy(source, senderNick, target.method_5477().string, content)
            for (online in sender.field_13995.method_3760().method_14571()) {
                if (SpyManager.isSpying(online) && online !== sender && online !== target) {
                    online.method_7353(spyMsg, false)
                }
            }
        }
    }
}
