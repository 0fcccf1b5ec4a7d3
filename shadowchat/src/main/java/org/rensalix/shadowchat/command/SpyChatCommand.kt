/*
 * Registers /spychat, which either sets spying to an explicit on/off state or, with no argument,
 * flips it. In both cases it reports the resulting state through MessageManager.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2170

import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.manager.SpyManager
import org.rensalix.shadowchat.utils.PermissionsSystem

object SpyChatCommand {
    private val perms = PermissionsSystem()

    fun register() {
        CommandRegistrationCallback.EVENT.register { d, _, _ ->
            d.register(
                class_2170.method_9247("spychat")
                    .requires { src -> perms.hasPermission(src, "shadowchat.spy") }
                    .then(
                        class_2170.method_9244("state", StringArgumentType.word())
                            .suggests { _, b -> b.suggest("on").suggest("off").buildFuture() }
                            .executes { ctx ->
                                val p = ctx.source.method_9207()
                                // The word is matched case-insensitively against "on", so "ON"
                                // enables spying and every other word, typos included, means off.
                                // The suggestions are only hints, because word() accepts any
                                // token.
                                val wantOn = StringArgumentType.getString(ctx, "state").equals("on", true)
                                val nowOn = SpyManager.isSpying(p)

                                // Toggling only on a mismatch makes the command idempotent:
                                // "/spychat on" while already spying changes nothing but still
                                // reports spyEnabled.
                                if (wantOn != nowOn) {
                                    SpyManager.toggle(p)
                                }

                                ctx.source.method_9226(
                                    { MessageManager.get(ctx.source, if (wantOn) "spyEnabled" else "spyDisabled") },
                                    false
                                )
                                1
                            }
                    )
                    .executes { ctx ->
                        val p = ctx.source.method_9207()
                        // The no-argument form relies on toggle returning the new state, which
                        // picks the feedback key.
                        val enabled = SpyManager.toggle(p)

                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, if (enabled) "spyEnabled" else "spyDisabled") },
                            false
                        )
                        1
                    }
            )
        }
    }
}
