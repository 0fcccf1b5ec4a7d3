/*
 * Registers the /schat reload, /broadcast and /bc commands with Brigadier when the command
 * registration event fires. Reload first re-reads the config, message, prefix and bad-word files,
 * then has the prefix, tab list, weight and announcement managers rebuild for the running server,
 * and optionally resends the join MOTD. /broadcast and /bc have identical handlers: the greedy
 * message argument is formatted, handed to the server's player list, and passed with its raw form
 * to the API's broadcast hook.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2170

import org.rensalix.shadowchat.api.ShadowChat
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.config.PrefixConfigManager
import org.rensalix.shadowchat.manager.AnnouncementManager
import org.rensalix.shadowchat.manager.BadWordManager
import org.rensalix.shadowchat.manager.CommandFormatManager
import org.rensalix.shadowchat.manager.JoinMotdManager
import org.rensalix.shadowchat.manager.PrefixManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.manager.WeightManager
import org.rensalix.shadowchat.utils.PermissionsSystem

object ChatCommands {

    /**
     * One permission checker shared by every requires filter below.
     */
    private val perms = PermissionsSystem()

    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            // /schat reload
            dispatcher.register(
                class_2170.method_9247("schat")
                    .then(
                        class_2170.method_9247("reload")
                            .requires { source ->
                                perms.hasPermission(source, "shadowchat.reload")
                            }
                            .executes { ctx ->
                                ConfigManager.load()
                                MessageManager.load()
                                PrefixConfigManager.load()
                                BadWordManager.load()

                                // All four files are reloaded before the server-side refreshes
                                // below, so prefixes, tab entries, team colors and announcements
                                // are rebuilt from the new settings.
                                val server = ctx.source.method_9211()

                                // Rebuild prefixes & refresh tabs for everyone
                                PrefixManager.onConfigReload(server)
                                TabListManager.refreshAll(server)

                                // Re-apply weight-derived team colors
                                WeightManager.refreshAll(server)

                                AnnouncementManager.onConfigReload(server)

                                // Resend the join MOTD to online players if it is enabled
                                try {
                                    // The MOTD is resent only when the reloaded config has it
                                    // enabled with at least one line, and any throwable while
                                    // sending is swallowed so the reload still reports success.
                                    val cfg = ConfigManager.chatConfig.joinMotd
                                    if (cfg.enabled && cfg.lines.isNotEmpty()) {
                                        // Sends the MOTD once to each entry in the server's player
                                        // list.
                                        for (p in ctx.source.method_9211().method_3760().method_14571()) {
                                            JoinMotdManager.send(p)
                                        }
                                    }
                                } catch (_: Throwable) {}

                                // Replies to whoever ran the command with the "reloaded" message,
                                // resolved for that source.
                                ctx.source.method_9226(
                                    { MessageManager.get(ctx.source, "reloaded") },
                                    false
                                )
                                // Returns 1 as the command result even when the MOTD resend
                                // failed.
                                1
                            }
                    )
            )

            // /broadcast <message...>
            dispatcher.register(
                class_2170.method_9247("broadcast")
                    .requires { src ->
                        perms.hasPermission(src, "shadowchat.broadcast")
                    }
                    .then(
                        class_2170.method_9244(
                            "message",
                            StringArgumentType.greedyString()
                        )
                        .executes { ctx ->
                            val src = ctx.source
                            // Raw argument string
                            val msgArg = StringArgumentType.getString(ctx, "message")
                            // The formatted text is what players receive, while msgArg keeps the
                            // raw text for the hook below.
                            val out = CommandFormatManager.formatBroadcast(src, msgArg)
                            src.method_9211().method_3760().method_43514(out, false)
                            // The hook gets the source, raw text and formatted text; a throwable
                            // from it is dropped, and the broadcast has already been sent by then.
                            try { ShadowChat.get().fireBroadcast(src, msgArg, out) } catch (_: Throwable) {}
                            1
                        }
                    )
            )

            // /bc alias (same logic as /broadcast)
            dispatcher.register(
                class_2170.method_9247("bc")
                    .requires { src ->
                        perms.hasPermission(src, "shadowchat.broadcast")
                    }
                    .then(
                        class_2170.method_9244(
                            "message",
                            StringArgumentType.greedyString()
                        )
                        .executes { ctx ->
                            val src = ctx.source
                            // Same argument name, permission and handling as /broadcast,
                            // registered as a separate tree, so a change to one handler has to be
                            // copied to the other.
                            val msgArg = StringArgumentType.getString(ctx, "message")
                            val out = CommandFormatManager.formatBroadcast(src, msgArg)
                            src.method_9211().method_3760().method_43514(out, false)
                            try { ShadowChat.get().fireBroadcast(src, msgArg, out) } catch (_: Throwable) {}
                            1
                        }
                    )
            )
        }
    }
}
