/*
 * Registers the prefix chat command tree with Brigadier and turns each subcommand into a call on
 * PrefixManager followed by a localized reply. register hooks the command registration event, and
 * for every normalized alias registerCommands adds one root node per subcommand under the same
 * name, guarded by PermissionsSystem checks placed either in requires or inside the handler.
 * Handlers read the executing player, or the target player and the id, from the context and pass
 * them to private action methods. Those methods call PrefixManager and turn any failing
 * PrefixActionResult into a message key through resultMessageKey. Each method that changes
 * prefixes takes a silent flag that drops the messages but keeps the return value, which is 1 when
 * the request went through and 0 when it was refused or failed.
 */
package org.rensalix.shadowchat.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2172
import net.minecraft.class_2186
import net.minecraft.class_3222
import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.config.PrefixConfigManager
import org.rensalix.shadowchat.config.PrefixDefinition
import org.rensalix.shadowchat.manager.PrefixActionResult
import org.rensalix.shadowchat.manager.PrefixManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.manager.WeightManager
import org.rensalix.shadowchat.utils.PermissionsSystem

/**
 * Holds no state besides the permission helper: prefix ownership and activity live in
 * PrefixManager and settings in PrefixConfigManager, so the handlers here only read arguments,
 * delegate and report.
 */
object PrefixCommand {
    /**
     * This one PermissionsSystem instance serves every requires predicate and every in-handler
     * check below; each call passes the command source together with a shadowchat.prefix.*
     * permission node.
     */
    private val perms = PermissionsSystem()

    /**
     * The alias list is read inside the callback, when the registration event fires, not when
     * register itself is called, so PrefixConfigManager.prefixConfig must already be loaded by the
     * time commands are registered.
     */
    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            // Normalize configured aliases; fall back to "prefix" when none are usable
            val aliases = PrefixConfigManager.prefixConfig.aliases
                .map { it.trim().removePrefix("/").lowercase() }
                .filter { it.isNotBlank() && !it.contains(" ") }
                .distinct()
                .ifEmpty { listOf("prefix") }

            // Example: aliases [" /Prefix", "prefix", "my tag", "  "] normalize to ["prefix"],
            // because the first two collapse to the same entry after trimming, slash removal and
            // lowercasing, "my tag" is dropped for its space and the blank one is dropped. Each
            // surviving alias gets its own complete command tree.
            for (alias in aliases) {
                registerCommands(dispatcher, alias)
            }
        }
    }

    /**
     * Each dispatcher.register call below registers the same root name with one subcommand.
     * Brigadier merges nodes that share a name, so the children pile up under one root, and the
     * executes from the first call stays on the bare root because the later calls set none.
     */
    private fun registerCommands(
        dispatcher: CommandDispatcher<class_2168>,
        alias: String
    ) {
        // The bare alias lists the caller's available prefixes. Its permission is checked in the
        // handler rather than in requires, because a requirement on the shared root node would
        // also gate every subcommand merged beneath it.
        dispatcher.register(
            class_2170.method_9247(alias)
                .executes { ctx ->
                    if (!perms.hasPermission(ctx.source, "shadowchat.prefix.list")) {
                        // Returning 0 after sending noPermission tells the dispatcher that the
                        // command did not succeed.
                        ctx.source.method_9226({ MessageManager.get(ctx.source, "noPermission") }, false)
                        return@executes 0
                    }
                    // A source that is not a player yields null here and gets the onlyPlayers
                    // reply, since the list is built for one player.
                    val player = ctx.source.method_44023()
                    if (player == null) {
                        ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                        return@executes 0
                    }
                    showAvailable(player)
                }
        )

        // "list" does the same as the bare alias, but its permission sits in requires, so sources
        // without the node cannot use the literal at all.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("list")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.list") }
                        .executes { ctx ->
                            val player = ctx.source.method_44023()
                            if (player == null) {
                                ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                return@executes 0
                            }
                            showAvailable(player)
                        }
                )
        )

        // "active" lists the caller's currently active prefixes through showActive, under its own
        // permission node.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("active")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.active") }
                        .executes { ctx ->
                            val player = ctx.source.method_44023()
                            if (player == null) {
                                ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                return@executes 0
                            }
                            showActive(player)
                        }
                )
        )

        // "toggle <id>" flips one prefix for the caller; the optional trailing "silent" literal
        // reads the same id and passes silent = true. The id is a single word argument, so it
        // stops at the first space.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("toggle")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.toggle") }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    val player = ctx.source.method_44023()
                                    // Suggestions offer only the ids returned by getAvailable for
                                    // the caller; a non-player source gets an empty list instead
                                    // of an error.
                                    val ids = if (player != null) {
                                        PrefixManager.getAvailable(player).map { it.id }
                                    } else {
                                        emptyList()
                                    }
                                    // The suggests lambda must return the result of
                                    // class_2172.method_9265, which receives the id list and the
                                    // builder.
                                    class_2172.method_9265(ids, builder)
                                }
                                .executes { ctx ->
                                    val player = ctx.source.method_44023()
                                    if (player == null) {
                                        ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                        return@executes 0
                                    }
                                    // The id is passed on exactly as typed; PrefixManager matches
                                    // and validates it, and reports problems as a
                                    // PrefixActionResult.
                                    val id = StringArgumentType.getString(ctx, "id")
                                    toggle(player, id, false)
                                }
                                .then(
                                    class_2170.method_9247("silent").executes { ctx ->
                                        val player = ctx.source.method_44023() ?: return@executes 0
                                        // The silent branch returns 0 without any message for a
                                        // non-player source instead of sending onlyPlayers, so
                                        // nothing is printed at all.
                                        val id = StringArgumentType.getString(ctx, "id")
                                        toggle(player, id, true)
                                    }
                                )
                        )
                )
        )

        // "equip" has two shapes: "equip <id>" for oneself and "equip <player> <id>" for staff.
        // The outer requires admits anyone holding either node so that both branches stay
        // reachable, and each branch then narrows the check to its own node.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("equip")
                        .requires {
                            // Without this OR, a holder of only equip.other could never reach the
                            // player branch, because a failing parent requirement hides all of its
                            // children.
                            perms.hasPermission(it, "shadowchat.prefix.equip") ||
                                perms.hasPermission(it, "shadowchat.prefix.equip.other")
                        }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .requires { perms.hasPermission(it, "shadowchat.prefix.equip") }
                                .suggests { ctx, builder ->
                                    val player = ctx.source.method_44023()
                                    // The self-equip branch suggests only the caller's available
                                    // ids, while the staff branch below suggests every defined id
                                    // whatever the target's access.
                                    val ids = if (player != null) {
                                        PrefixManager.getAvailable(player).map { it.id }
                                    } else {
                                        emptyList()
                                    }
                                    class_2172.method_9265(ids, builder)
                                }
                                .executes { ctx ->
                                    val player = ctx.source.method_44023()
                                    if (player == null) {
                                        ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                        return@executes 0
                                    }
                                    val id = StringArgumentType.getString(ctx, "id")
                                    // With silent = false, success sends prefixEquipped to the
                                    // caller, and a failing result goes through sendPlayerError to
                                    // the caller as well.
                                    equipSelf(player, id, false)
                                }
                                .then(
                                    class_2170.method_9247("silent").executes { ctx ->
                                        val player = ctx.source.method_44023() ?: return@executes 0
                                        val id = StringArgumentType.getString(ctx, "id")
                                        equipSelf(player, id, true)
                                    }
                                )
                        )
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires { perms.hasPermission(it, "shadowchat.prefix.equip.other") }
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests { _, builder ->
                                            class_2172.method_9265(
                                                PrefixManager.getAllDefinitions().map { it.id },
                                                builder
                                            )
                                        }
                                        .executes { ctx ->
                                            val source = ctx.source
                                            // The target comes from the player argument and the id
                                            // from the word argument; equipOther replies to the
                                            // issuing source and, on success and when not silent,
                                            // also notifies the target.
                                            val target = class_2186.method_9315(ctx, "player")
                                            val id = StringArgumentType.getString(ctx, "id")
                                            equipOther(source, target, id, false)
                                        }
                                        .then(
                                            class_2170.method_9247("silent").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                equipOther(source, target, id, true)
                                            }
                                        )
                                )
                        )
                )
        )

        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("unequip")
                        .requires {
                            // This is the same OR pattern as equip: either node opens the literal,
                            // and each branch below requires its own node.
                            perms.hasPermission(it, "shadowchat.prefix.unequip") ||
                                perms.hasPermission(it, "shadowchat.prefix.unequip.other")
                        }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .requires { perms.hasPermission(it, "shadowchat.prefix.unequip") }
                                .suggests { ctx, builder ->
                                    val player = ctx.source.method_44023()
                                    // Self unequip suggests the caller's active prefixes, because
                                    // those are the ones unequip works on, instead of the
                                    // available ones that equip suggests.
                                    val ids = if (player != null) {
                                        PrefixManager.getActive(player).map { it.id }
                                    } else {
                                        emptyList()
                                    }
                                    class_2172.method_9265(ids, builder)
                                }
                                .executes { ctx ->
                                    val player = ctx.source.method_44023()
                                    if (player == null) {
                                        ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                        return@executes 0
                                    }
                                    val id = StringArgumentType.getString(ctx, "id")
                                    unequipSelf(player, id, false)
                                }
                                .then(
                                    class_2170.method_9247("silent").executes { ctx ->
                                        val player = ctx.source.method_44023() ?: return@executes 0
                                        val id = StringArgumentType.getString(ctx, "id")
                                        unequipSelf(player, id, true)
                                    }
                                )
                        )
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires { perms.hasPermission(it, "shadowchat.prefix.unequip.other") }
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests { ctx, builder ->
                                            val target = runCatching {
                                                // Resolving the player can throw while the command
                                                // is still being typed, so it is wrapped in
                                                // runCatching, and a failure becomes null.
                                                class_2186.method_9315(ctx, "player")
                                            }.getOrNull()
                                            // Example: if the typed player resolves and has a and
                                            // b active, only a and b are suggested; if that player
                                            // has nothing active, the list is empty rather than
                                            // the full list, because ?: falls back to all
                                            // definitions only when the target is null.
                                            val ids = target?.let { PrefixManager.getActive(it).map { d -> d.id } }
                                                ?: PrefixManager.getAllDefinitions().map { it.id }
                                            class_2172.method_9265(ids, builder)
                                        }
                                        .executes { ctx ->
                                            val source = ctx.source
                                            val target = class_2186.method_9315(ctx, "player")
                                            val id = StringArgumentType.getString(ctx, "id")
                                            unequipOther(source, target, id, false)
                                        }
                                        .then(
                                            class_2170.method_9247("silent").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                unequipOther(source, target, id, true)
                                            }
                                        )
                                )
                        )
                )
        )

        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("clear")
                        .requires {
                            // Bare "clear" passes requires with either node, so the handler checks
                            // the self node again; a source holding only clear.other gets
                            // noPermission there and a 0 result.
                            perms.hasPermission(it, "shadowchat.prefix.clear") ||
                                perms.hasPermission(it, "shadowchat.prefix.clear.other")
                        }
                        .executes { ctx ->
                            if (!perms.hasPermission(ctx.source, "shadowchat.prefix.clear")) {
                                ctx.source.method_9226({ MessageManager.get(ctx.source, "noPermission") }, false)
                                return@executes 0
                            }
                            val player = ctx.source.method_44023()
                            if (player == null) {
                                ctx.source.method_9226({ MessageManager.get(ctx.source, "onlyPlayers") }, false)
                                return@executes 0
                            }
                            // clearSelf returns 1 whether or not anything was active; the outcome
                            // only decides which message the player sees.
                            clearSelf(player, false)
                        }
                        .then(
                            class_2170.method_9247("silent")
                                .requires { perms.hasPermission(it, "shadowchat.prefix.clear") }
                                .executes { ctx ->
                                    val player = ctx.source.method_44023() ?: return@executes 0
                                    // The silent literal has its own requires for the self node,
                                    // because the parent's OR would otherwise let clear.other
                                    // holders run it, and this handler has no check of its own.
                                    clearSelf(player, true)
                                }
                        )
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires { perms.hasPermission(it, "shadowchat.prefix.clear.other") }
                                .executes { ctx ->
                                    val source = ctx.source
                                    val target = class_2186.method_9315(ctx, "player")
                                    // clearOther sends its success messages and returns 1 even
                                    // when the target had nothing active, unlike clearSelf, which
                                    // picks prefixNothingToClear in that case.
                                    clearOther(source, target, false)
                                }
                                .then(
                                    class_2170.method_9247("silent").executes { ctx ->
                                        val source = ctx.source
                                        val target = class_2186.method_9315(ctx, "player")
                                        clearOther(source, target, true)
                                    }
                                )
                        )
                )
        )

        // "grant" has four forms: "<player> <id>", "... silent", "... equip" and "... equip
        // silent"; the two booleans passed to grant are equip first, then silent.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("grant")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.grant") }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests { _, builder ->
                                            class_2172.method_9265(
                                                PrefixManager.getAllDefinitions().map { it.id },
                                                builder
                                            )
                                        }
                                        .executes { ctx ->
                                            val source = ctx.source
                                            val target = class_2186.method_9315(ctx, "player")
                                            val id = StringArgumentType.getString(ctx, "id")
                                            // Plain grant: only ownership is added, with messages
                                            // and without equipping.
                                            grant(source, target, id, false, false)
                                        }
                                        .then(
                                            class_2170.method_9247("silent").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                grant(source, target, id, false, true)
                                            }
                                        )
                                        .then(
                                            class_2170.method_9247("equip").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                // The equip form also activates the prefix on the
                                                // target once ownership is ensured.
                                                grant(source, target, id, true, false)
                                            }.then(
                                                class_2170.method_9247("silent").executes { ctx ->
                                                    val source = ctx.source
                                                    val target = class_2186.method_9315(ctx, "player")
                                                    val id = StringArgumentType.getString(ctx, "id")
                                                    grant(source, target, id, true, true)
                                                }
                                            )
                                        )
                                )
                        )
                )
        )

        // "revoke <player> <id>" removes ownership and needs the revoke node; there is no
        // self-revoke form.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("revoke")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.revoke") }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests { ctx, builder ->
                                            val target = runCatching {
                                                class_2186.method_9315(ctx, "player")
                                            }.getOrNull()
                                            // getOwned already yields ids, so they are suggested
                                            // as they are; if the player cannot be resolved yet,
                                            // every defined id is offered instead.
                                            val ids = target?.let { PrefixManager.getOwned(it).toList() }
                                                ?: PrefixManager.getAllDefinitions().map { it.id }
                                            class_2172.method_9265(ids, builder)
                                        }
                                        .executes { ctx ->
                                            val source = ctx.source
                                            val target = class_2186.method_9315(ctx, "player")
                                            val id = StringArgumentType.getString(ctx, "id")
                                            revoke(source, target, id, false)
                                        }
                                        .then(
                                            class_2170.method_9247("silent").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                revoke(source, target, id, true)
                                            }
                                        )
                                )
                        )
                )
        )

        // "set" calls PrefixManager.setActive with true as the third argument, which is a separate
        // operation from equip; its effect on the target's other active prefixes is decided inside
        // PrefixManager.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("set")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.set") }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests { _, builder ->
                                            class_2172.method_9265(
                                                PrefixManager.getAllDefinitions().map { it.id },
                                                builder
                                            )
                                        }
                                        .executes { ctx ->
                                            val source = ctx.source
                                            val target = class_2186.method_9315(ctx, "player")
                                            val id = StringArgumentType.getString(ctx, "id")
                                            setOther(source, target, id, false)
                                        }
                                        .then(
                                            class_2170.method_9247("silent").executes { ctx ->
                                                val source = ctx.source
                                                val target = class_2186.method_9315(ctx, "player")
                                                val id = StringArgumentType.getString(ctx, "id")
                                                setOther(source, target, id, true)
                                            }
                                        )
                                )
                        )
                )
        )

        // "info" works from any source, player or console, because showInfo replies only to the
        // source and never looks up a player.
        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("info")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.info") }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { _, builder ->
                                    class_2172.method_9265(
                                        PrefixManager.getAllDefinitions().map { it.id },
                                        builder
                                    )
                                }
                                .executes { ctx ->
                                    val source = ctx.source
                                    val id = StringArgumentType.getString(ctx, "id")
                                    showInfo(source, id)
                                }
                        )
                )
        )

        dispatcher.register(
            class_2170.method_9247(alias)
                .then(
                    class_2170.method_9247("reload")
                        .requires { perms.hasPermission(it, "shadowchat.prefix.reload") }
                        .executes { ctx ->
                            PrefixConfigManager.load()
                            // The load is attempted first and its outcome is read from lastLoadOk;
                            // on failure no manager is refreshed, prefixReloadFailed is sent and 0
                            // is returned.
                            if (!PrefixConfigManager.lastLoadOk) {
                                ctx.source.method_9226({ MessageManager.get(ctx.source, "prefixReloadFailed") }, false)
                                return@executes 0
                            }
                            // This runs only after a good load: PrefixManager takes the new config
                            // against the server first, and WeightManager and TabListManager are
                            // refreshed after it, in this order.
                            PrefixManager.onConfigReload(ctx.source.method_9211())
                            WeightManager.refreshAll(ctx.source.method_9211())
                            TabListManager.refreshAll(ctx.source.method_9211())
                            ctx.source.method_9226({ MessageManager.get(ctx.source, "prefixReloaded") }, false)
                            1
                        }
                )
        )
    }

    /**
     * Returns 0 with prefixSystemDisabled when the config turns the system off. An empty list
     * still returns 1, because the request itself worked and there is simply nothing to show.
     */
    private fun showAvailable(player: class_3222): Int {
        if (!PrefixConfigManager.prefixConfig.enabled) {
            player.method_7353(MessageManager.get(player, "prefixSystemDisabled"), false)
            return 0
        }
        val list = PrefixManager.getAvailable(player)
        if (list.isEmpty()) {
            player.method_7353(MessageManager.get(player, "prefixListEmpty"), false)
            return 1
        }
        // Example: with two available prefixes the header gets count "2" and a list made of the
        // first entry, the separator and the second entry.
        val namesText = buildDefinitionList(list)
        player.method_7353(
            MessageManager.get(
                player,
                "prefixListHeader",
                "count" to list.size.toString(),
                "list" to namesText
            ),
            false
        )
        return 1
    }

    /**
     * Uses the same layout as showAvailable, but over the player's active prefixes and with the
     * active header and empty-message keys.
     */
    private fun showActive(player: class_3222): Int {
        val list = PrefixManager.getActive(player)
        if (list.isEmpty()) {
            player.method_7353(MessageManager.get(player, "prefixActiveEmpty"), false)
            return 1
        }
        val namesText = buildDefinitionList(list)
        player.method_7353(
            MessageManager.get(
                player,
                "prefixActiveHeader",
                "count" to list.size.toString(),
                "list" to namesText
            ),
            false
        )
        return 1
    }

    /**
     * Entries and the separator come from getRaw, which, unlike get, takes no player or source.
     * joinToString puts the separator only between entries, never after the last one. Both callers
     * return early on an empty list, so this always receives at least one definition.
     */
    private fun buildDefinitionList(defs: List<PrefixDefinition>): String {
        val sep = MessageManager.getRaw("prefixListSeparator")
        return defs.joinToString(sep) { def ->
            MessageManager.getRaw(
                "prefixListEntry",
                "display" to def.display,
                "id" to def.id
            )
        }
    }

    private fun toggle(player: class_3222, id: String, silent: Boolean): Int {
        // The state is read before toggling so that the reply matches the direction taken: if the
        // id was active, the toggle removes it and the player sees prefixUnequipped, otherwise
        // prefixEquipped.
        val wasActive = PrefixManager.isActive(player, id)
        val result = PrefixManager.toggle(player, id)
        // Any result other than SUCCESS, such as NO_ACCESS or LIMIT_REACHED, becomes a message to
        // the player through sendPlayerError, and 0 is returned.
        if (result != PrefixActionResult.SUCCESS) {
            return sendPlayerError(player, result, id, silent)
        }
        if (!silent) {
            val msgKey = if (wasActive) "prefixUnequipped" else "prefixEquipped"
            player.method_7353(MessageManager.get(player, msgKey, "id" to id), false)
        }
        return 1
    }

    private fun equipSelf(player: class_3222, id: String, silent: Boolean): Int {
        // Self equip calls the two-argument equip, while equipOther and grant pass true as a third
        // argument.
        val result = PrefixManager.equip(player, id)
        if (result != PrefixActionResult.SUCCESS) {
            return sendPlayerError(player, result, id, silent)
        }
        if (!silent) {
            player.method_7353(MessageManager.get(player, "prefixEquipped", "id" to id), false)
        }
        return 1
    }

    private fun unequipSelf(player: class_3222, id: String, silent: Boolean): Int {
        // Unequip uses the same result flow as equip; a failure such as NOT_ACTIVE goes to
        // sendPlayerError.
        val result = PrefixManager.unequip(player, id)
        if (result != PrefixActionResult.SUCCESS) {
            return sendPlayerError(player, result, id, silent)
        }
        if (!silent) {
            player.method_7353(MessageManager.get(player, "prefixUnequipped", "id" to id), false)
        }
        return 1
    }

    private fun clearSelf(player: class_3222, silent: Boolean): Int {
        // The Boolean from clearActive only chooses between prefixCleared and
        // prefixNothingToClear; it never changes the return value.
        val cleared = PrefixManager.clearActive(player)
        if (!silent) {
            val key = if (cleared) "prefixCleared" else "prefixNothingToClear"
            player.method_7353(MessageManager.get(player, key), false)
        }
        return 1
    }

    private fun grant(
        source: class_2168,
        target: class_3222,
        id: String,
        equip: Boolean,
        silent: Boolean
    ): Int {
        // After this lookup def.id is used everywhere, so PrefixManager.grant, equip and the
        // messages all get the id as stored in the definition, not as typed.
        val def = PrefixManager.getDefinition(id)
        if (def == null) {
            return sendSourceError(source, PrefixActionResult.NOT_FOUND, id, silent)
        }

        // Ownership is compared without regard to case. grant is called only when the prefix is
        // not yet owned, so granted is false for a prefix the target already has.
        val owned = PrefixManager.getOwned(target).any { it.equals(def.id, ignoreCase = true) }
        val granted = if (!owned) PrefixManager.grant(target, def.id) else false

        // equipResult stays null when equip is false, which makes the check below skip because
        // that check begins with equip.
        val equipResult = if (equip) PrefixManager.equip(target, def.id, true) else null
        // An already-active prefix counts as success for grant-with-equip. The !! cannot fail,
        // because this branch requires equip, which means equipResult was assigned.
        if (equip && equipResult != PrefixActionResult.SUCCESS && equipResult != PrefixActionResult.ALREADY_ACTIVE) {
            return sendSourceError(source, equipResult!!, def.id, silent)
        }

        // Example: the target already owns x and staff runs "grant p x equip". granted is false
        // and equip returns ALREADY_ACTIVE, which is allowed, so there is no error. Because equip
        // is true, the already-owned branch is skipped, prefixGranted and prefixGrantedTarget are
        // sent, and 1 is returned.
        if (!silent) {
            // "Already owned" is reported and returns 0 only when nothing was granted and no equip
            // was requested. The silent form reports nothing and returns 0 below for the same
            // case.
            if (!granted && !equip) {
                source.method_9226({
                    MessageManager.get(
                        source,
                        "prefixAlreadyOwned",
                        "target" to target.method_5477().string,
                        "id" to def.id
                    )
                }, false)
                return 0
            }

            source.method_9226({ MessageManager.get(source, "prefixGranted", "target" to target.method_5477().string, "id" to def.id) }, false)
            target.method_7353(MessageManager.get(target, "prefixGrantedTarget", "id" to def.id), false)
        }
        // Example: "grant p x silent" when p already owns x returns 0 with no message; a
        // first-time grant returns 1 whether or not it is silent.
        return if (!granted && !equip) 0 else 1
    }

    private fun revoke(source: class_2168, target: class_3222, id: String, silent: Boolean): Int {
        // An unknown id is reported as NOT_FOUND to the source, through the same path as a failed
        // equip.
        val def = PrefixManager.getDefinition(id)
            ?: return sendSourceError(source, PrefixActionResult.NOT_FOUND, id, silent)
        val removed = PrefixManager.revoke(target, def.id)
        // removed is false when the target did not own def.id; the reply is prefixNotOwned and the
        // result is 0.
        if (!removed) {
            if (!silent) {
                source.method_9226({ MessageManager.get(source, "prefixNotOwned", "target" to target.method_5477().string, "id" to def.id) }, false)
            }
            return 0
        }
        if (!silent) {
            source.method_9226({ MessageManager.get(source, "prefixRevoked", "target" to target.method_5477().string, "id" to def.id) }, false)
            target.method_7353(MessageManager.get(target, "prefixRevokedTarget", "id" to def.id), false)
        }
        return 1
    }

    private fun equipOther(
        source: class_2168,
        target: class_3222,
        id: String,
        silent: Boolean
    ): Int {
        // The id is passed on as typed. Errors go to the staff source only, and the target is told
        // only on a non-silent success.
        val result = PrefixManager.equip(target, id, true)
        if (result != PrefixActionResult.SUCCESS) {
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            source.method_9226({ MessageManager.get(source, "prefixEquippedOther", "target" to target.method_5477().string, "id" to id) }, false)
            target.method_7353(MessageManager.get(target, "prefixEquippedByStaff", "id" to id), false)
        }
        return 1
    }

    private fun unequipOther(
        source: class_2168,
        target: class_3222,
        id: String,
        silent: Boolean
    ): Int {
        // Staff unequip uses the two-argument unequip, the same call the self form makes; only the
        // reply targets differ.
        val result = PrefixManager.unequip(target, id)
        if (result != PrefixActionResult.SUCCESS) {
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            source.method_9226({ MessageManager.get(source, "prefixUnequippedOther", "target" to target.method_5477().string, "id" to id) }, false)
            target.method_7353(MessageManager.get(target, "prefixUnequippedByStaff", "id" to id), false)
        }
        return 1
    }

    private fun setOther(source: class_2168, target: class_3222, id: String, silent: Boolean): Int {
        // Any result other than SUCCESS goes to the staff source through sendSourceError; on
        // success both the source and the target are told unless the call is silent.
        val result = PrefixManager.setActive(target, id, true)
        if (result != PrefixActionResult.SUCCESS) {
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            source.method_9226({ MessageManager.get(source, "prefixSetOther", "target" to target.method_5477().string, "id" to id) }, false)
            target.method_7353(MessageManager.get(target, "prefixSetByStaff", "id" to id), false)
        }
        return 1
    }

    private fun clearOther(source: class_2168, target: class_3222, silent: Boolean): Int {
        // The return value of clearActive is ignored here, so the messages and the 1 result do not
        // depend on whether anything was active.
        PrefixManager.clearActive(target)
        if (!silent) {
            source.method_9226({ MessageManager.get(source, "prefixClearedOther", "target" to target.method_5477().string) }, false)
            target.method_7353(MessageManager.get(target, "prefixClearedByStaff"), false)
        }
        return 1
    }

    private fun showInfo(source: class_2168, id: String): Int {
        // A missing definition is reported with prefixNotFound directly rather than through
        // sendSourceError, because this command has no silent form.
        val def = PrefixManager.getDefinition(id)
        if (def == null) {
            source.method_9226({ MessageManager.get(source, "prefixNotFound", "id" to id) }, false)
            return 0
        }
        source.method_9226({
            // A blank description or permission is shown as "-" so that the placeholder never
            // renders empty; priority is turned into text with toString.
            val desc = if (def.description.isBlank()) "-" else def.description
            val permission = if (def.permission.isBlank()) "-" else def.permission
            MessageManager.get(
                source,
                "prefixInfo",
                "id" to def.id,
                "description" to desc,
                "priority" to def.priority.toString(),
                "permission" to permission
            )
        }, false)
        return 1
    }

    private fun sendPlayerError(
        player: class_3222,
        result: PrefixActionResult,
        id: String,
        silent: Boolean
    ): Int {
        // silent drops only the message; the result is 0 in both cases, so callers can return this
        // value directly.
        if (!silent) {
            val msgKey = resultMessageKey(result)
            player.method_7353(MessageManager.get(player, msgKey, "id" to id), false)
        }
        return 0
    }

    private fun sendSourceError(
        source: class_2168,
        result: PrefixActionResult,
        id: String,
        silent: Boolean
    ): Int {
        // The message key and text are worked out inside the lambda passed to the source, unlike
        // sendPlayerError, which builds the message before sending.
        if (!silent) {
            source.method_9226({
                val msgKey = resultMessageKey(result)
                MessageManager.get(source, msgKey, "id" to id)
            }, false)
        }
        return 0
    }

    private fun resultMessageKey(result: PrefixActionResult): String {
        // As an expression, this when must cover every PrefixActionResult constant, so adding a
        // constant to the enum breaks compilation here until it is mapped. SUCCESS maps to
        // prefixEquipped, although the callers in this object pass only results that are not
        // SUCCESS.
        return when (result) {
            PrefixActionResult.SYSTEM_DISABLED -> "prefixSystemDisabled"
            PrefixActionResult.NOT_FOUND -> "prefixNotFound"
            PrefixActionResult.DISABLED -> "prefixDisabled"
            PrefixActionResult.NO_ACCESS -> "prefixNoAccess"
            PrefixActionResult.NOT_SELECTABLE -> "prefixNotSelectable"
            PrefixActionResult.ALREADY_ACTIVE -> "prefixAlreadyActive"
            PrefixActionResult.NOT_ACTIVE -> "prefixNotActive"
            PrefixActionResult.LIMIT_REACHED -> "prefixLimitReached"
            PrefixActionResult.SUCCESS -> "prefixEquipped"
        }
    }
}
