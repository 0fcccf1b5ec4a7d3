/*
 * Registers /ignore, through which a player edits the ignore list kept by IgnoreManager: toggling
 * one target, listing entries, or clearing their own list or, with an extra permission, another
 * player's. Only player sources with the base permission reach any branch, and list and clear add
 * their own permission checks on top. Each change is followed by IgnoreManager.saveAsync for the
 * affected player's UUID and then a message resolved through MessageManager for its recipient.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.CommandDispatcher

import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_3222

import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.manager.IgnoreManager
import org.rensalix.shadowchat.utils.PermissionsSystem

object IgnoreCommand {

    /**
     * Shared permission checker used by each requires filter and by the immunity check in the
     * toggle handler.
     */
    private val perms = PermissionsSystem()

    /**
     * Registers /ignore and subcommands:
     *  - /ignore <player>  (toggle)
     *  - /ignore list
     *  - /ignore clear [player]
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // The root filter admits only player sources, and since every subcommand hangs below this
        // node, the non-null assertions on the source player in the handlers rely on it.
        dispatcher.register(
            class_2170.method_9247("ignore")
                .requires { src -> src.method_9228() is class_3222 && perms.hasPermission(src, "shadowchat.ignore") }

                // /ignore <player> -> toggles ignore state
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .executes { ctx ->
                            val viewer = ctx.source.method_44023()!!
                            val target = class_2186.method_9315(ctx, "player")

                            // Players are compared by UUID, so targeting yourself is refused with
                            // result 0 and nothing is changed or saved.
                            if (target.method_5667() == viewer.method_5667()) {
                                viewer.method_7353(MessageManager.get(viewer, "ignoreCannotSelf"), false)
                                return@executes 0
                            }

                            // Ignore immunity bypass via permission:
                            if (perms.hasPermission(target.method_5671(), "shadowchat.ignore.immune") &&
                                !perms.hasPermission(viewer.method_5671(), "shadowchat.ignore.override")) {
                                // Reached when the target holds ignore.immune and the viewer lacks
                                // ignore.override; a viewer with the override goes on to the
                                // toggle even against an immune target.
                                viewer.method_7353(MessageManager.get(viewer, "ignoreCannotIgnore", "target" to target.method_5477().string), false)
                                return@executes 0
                            }

                            // Toggle
                            val nowIgnored = IgnoreManager.toggleIgnore(viewer.method_5667(), target.method_5667(), target.method_5477().string)
                            // toggleIgnore returns the new state, true meaning the target is now
                            // ignored; only the viewer's list changed, so only the viewer's UUID
                            // is saved.
                            IgnoreManager.saveAsync(ctx.source.method_9211(), viewer.method_5667())

                            // The reply key follows the returned state: ignoreOn after adding the
                            // target, ignoreOff after removing it.
                            if (nowIgnored) {
                                viewer.method_7353(MessageManager.get(viewer, "ignoreOn", "target" to target.method_5477().string), false)
                            } else {
                                viewer.method_7353(MessageManager.get(viewer, "ignoreOff", "target" to target.method_5477().string), false)
                            }
                            1
                        }
                )

                // /ignore list
                .then(
                    class_2170.method_9247("list")
                        .requires { src -> perms.hasPermission(src, "shadowchat.ignore.list") }
                        .executes { ctx ->
                            val viewer = ctx.source.method_44023()!!
                            // An empty set gets its own message and still counts as success with
                            // result 1.
                            val set = IgnoreManager.getIgnored(viewer.method_5667())
                            if (set.isEmpty()) {
                                viewer.method_7353(MessageManager.get(viewer, "ignoreListEmpty"), false)
                                return@executes 1
                            }
                            // Each UUID shows the online player's name if found, else the name
                            // IgnoreManager last stored for this viewer, else the first 8
                            // characters of the UUID string.
                            val names = set.map { uuid ->
                                // online name, else last known name, else short UUID
                                val online = ctx.source.method_9211().method_3760().method_14602(uuid)
                                online?.method_5477()?.string
                                    ?: IgnoreManager.getLastKnownName(viewer.method_5667(), uuid)
                                    ?: uuid.toString().substring(0, 8)
                            }.sorted()
                            // The count is the number of ignored UUIDs, and the names are sorted
                            // as plain strings after resolution.
                            viewer.method_7353(
                                MessageManager.get(
                                    viewer,
                                    "ignoreListHeader",
                                    "count" to names.size.toString(),
                                    "list" to names.joinToString(", ")
                                ),
                                false
                            )
                            1
                        }
                )

                // /ignore clear [player]
                .then(
                    class_2170.method_9247("clear")
                        .requires { src -> perms.hasPermission(src, "shadowchat.ignore.clear") }
                        .executes { ctx ->
                            val viewer = ctx.source.method_44023()!!
                            // Clears only the sender's own list, then saves it under the sender's
                            // UUID.
                            IgnoreManager.clear(viewer.method_5667())
                            IgnoreManager.saveAsync(ctx.source.method_9211(), viewer.method_5667())
                            viewer.method_7353(MessageManager.get(viewer, "ignoreClearedSelf"), false)
                            1
                        }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires { src -> perms.hasPermission(src, "shadowchat.ignore.clear.other") }
                                .executes { ctx ->
                                    val admin = ctx.source.method_44023()!!
                                    // Reachable only with ignore.clear.other in addition to
                                    // ignore.clear and the root checks, because this node sits
                                    // under clear.
                                    val target = class_2186.method_9315(ctx, "player")
                                    IgnoreManager.clear(target.method_5667())
                                    IgnoreManager.saveAsync(ctx.source.method_9211(), target.method_5667())
                                    admin.method_7353(MessageManager.get(admin, "ignoreClearedOther", "target" to target.method_5477().string), false)
                                    // Both players are told, each message resolved for its own
                                    // recipient; an admin who names themselves here receives both
                                    // messages.
                                    target.method_7353(MessageManager.get(target, "ignoreClearedNotified"), false)
                                    1
                                }
                        )
                )
        )
    }
}
