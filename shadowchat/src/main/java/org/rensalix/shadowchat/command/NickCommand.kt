/*
 * Registers a /nick command whose greedy argument stores the rest of the input as the caller's
 * nickname, and a reset branch that clears it, each behind its own permission node. Both branches
 * first update NicknameManager, then push a tab-list display-name refresh for the same player,
 * then send the caller a MessageManager feedback line and return 1.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2170

import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.manager.NicknameManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.utils.PermissionsSystem

object NickCommand {

    private val perms = PermissionsSystem()

    fun register() {
        // register() only subscribes to Fabric's registration callback, and the command tree is
        // built each time that callback fires.
        CommandRegistrationCallback.EVENT.register { d, _, _ ->
            d.register(
                class_2170.method_9247("nick")
                    .requires { src -> perms.hasPermission(src, "shadowchat.nick") }
                    .then(
                        class_2170.method_9244("nickname", StringArgumentType.greedyString())
                            .executes { ctx ->
                                val player = ctx.source.method_9207()
                                // greedyString takes everything after "nick ", spaces included, so
                                // "/nick Sir Blue" stores "Sir Blue".
                                val nickname = StringArgumentType.getString(ctx, "nickname")
                                NicknameManager.setNickname(player, nickname)
                                // The tab-list refresh runs after the stored nickname has changed,
                                // so it is pushed for the updated player.
                                TabListManager.pushDisplayNameUpdate(player)

                                ctx.source.method_9226({
                                    MessageManager.get(
                                        ctx.source,
                                        "nickSet",
                                        "nickname" to nickname
                                    )
                                }, false)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("reset")
                            .requires { src -> perms.hasPermission(src, "shadowchat.nick.reset") }
                            .executes { ctx ->
                                val player = ctx.source.method_9207()
                                // Brigadier prefers a literal child over an argument sibling when
                                // the input word matches it, so "/nick reset" reaches this branch
                                // instead of setting the nickname to "reset".
                                NicknameManager.resetNickname(player)
                                TabListManager.pushDisplayNameUpdate(player)

                                ctx.source.method_9226({
                                    MessageManager.get(ctx.source, "nickReset")
                                }, false)
                                1
                            }
                    )
            )
        }
    }
}
