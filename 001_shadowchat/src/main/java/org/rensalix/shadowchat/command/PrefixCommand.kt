/*
 * Builds a Brigadier command tree for managing chat prefixes and registers it under three names.
 * Each subcommand node carries a permission check through one shared PermissionsSystem, then calls
 * a private handler. Each handler asks PrefixManager to change or read the state and reports the
 * outcome through MessageManager, to the source for staff actions and to the player concerned.
 * Handlers return 1 on success and 0 on refusal, and that value is the command result. Every
 * mutating subcommand has a trailing "silent" literal that runs the same handler with messages
 * turned off.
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

object PrefixCommand {

    /**
     * One checker instance is shared by every requires predicate in the tree, across all three
     * aliases.
     */
    private val perms = PermissionsSystem()

    /**
     * Call this once during mod setup. The callback builds the tree each time the registration
     * event fires, and it registers identical trees for "prefix", "tag" and "tags".
     */
    fun register() {
        // The callback's second and third parameters are not used, so the tree is the same in
        // every registration context.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            registerAlias(dispatcher, "prefix")
            registerAlias(dispatcher, "tag")
            registerAlias(dispatcher, "tags")
        }
    }

    /**
     * Builds the whole tree for one alias. Brigadier checks a child's requires only after its
     * parent's has passed, so every subcommand also needs shadowchat.prefix from the root literal.
     * Permission checks sit on different nodes in different branches; see the notes on equip and
     * clear.
     */
    private fun registerAlias(dispatcher: CommandDispatcher<class_2168>, alias: String) {
        dispatcher.register(
            class_2170.method_9247(alias)
                .requires { perms.hasPermission(it, "shadowchat.prefix") }
                .executes { ctx ->
                    val player = ctx.source.method_44023()
                    // The bare alias needs a player. A source with no player gets the onlyPlayers
                    // message and result 0.
                    if (player == null) {
                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, "onlyPlayers") },
                            false
                        )
                        return@executes 0
                    }
                    // The bare alias and "list" show the same thing, but "list" also needs
                    // shadowchat.prefix.list.
                    showAvailable(player)
                }
        .then(
            class_2170.method_9247("list")
                .requires { perms.hasPermission(it, "shadowchat.prefix.list") }
                .executes { ctx ->
                    val player = ctx.source.method_44023()
                    if (player == null) {
                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, "onlyPlayers") },
                            false
                        )
                        return@executes 0
                    }
                    // Same output as the bare alias, reached through the extra list permission.
                    showAvailable(player)
                }
        )
        .then(
            class_2170.method_9247("active")
                .requires { perms.hasPermission(it, "shadowchat.prefix.list") }
                .executes { ctx ->
                    val player = ctx.source.method_44023()
                    if (player == null) {
                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, "onlyPlayers") },
                            false
                        )
                        return@executes 0
                    }
                    // "active" reuses the list permission instead of having its own.
                    showActive(player)
                }
        )
        .then(
            class_2170.method_9247("toggle")
                .requires { perms.hasPermission(it, "shadowchat.prefix.toggle") }
                .then(
                    class_2170.method_9244("id", StringArgumentType.word())
                        .suggests { ctx, builder ->
                            val player = ctx.source.method_44023()
                            // Suggestions come only from prefixes the calling player can currently
                            // pick. A non-player source gets no suggestions but can still type any
                            // word.
                            val ids = if (player != null) {
                                PrefixManager.getAvailable(player).map { it.id }
                            } else {
                                emptyList()
                            }
                            // The id argument is a single word, so suggested ids are only useful
                            // if they contain no spaces.
                            class_2172.method_9265(ids, builder)
                        }
                        .executes { ctx ->
                            val player = ctx.source.method_44023()
                            if (player == null) {
                                ctx.source.method_9226(
                                    { MessageManager.get(ctx.source, "onlyPlayers") },
                                    false
                                )
                                return@executes 0
                            }
                            val id = StringArgumentType.getString(ctx, "id")
                            // Hands off to toggle, which decides between equip and unequip from
                            // the current state.
                            toggle(player, id, silent = false)
                        }
        .then(
            class_2170.method_9247("silent")
                .executes { ctx ->
                    val player = ctx.source.method_44023() ?: return@executes 0
                    // The silent form returns 0 with no message when the source has no player,
                    // unlike the onlyPlayers reply in the normal form.
                    val id = StringArgumentType.getString(ctx, "id")
                    toggle(player, id, silent = true)
                }
        )
                )
        )
        .then(
            class_2170.method_9247("equip")
                .then(
                    class_2170.method_9244("id", StringArgumentType.word())
                        .requires { perms.hasPermission(it, "shadowchat.prefix.equip") }
                        .suggests { ctx, builder ->
                            val player = ctx.source.method_44023()
                            // For a self-equip, the calling player's available prefixes are
                            // offered, as in toggle.
                            val ids = if (player != null) {
                                PrefixManager.getAvailable(player).map { it.id }
                            } else {
                                emptyList()
                            }
                            class_2172.method_9265(ids, builder)
                        }
                        .executes { ctx ->
                            val player = ctx.source.method_44023()
                            // The equip permission sits on the id argument node and not on the
                            // "equip" literal. A source with only shadowchat.prefix.equip.other
                            // therefore still reaches the player branch below, but cannot use the
                            // self form.
                            if (player == null) {
                                ctx.source.method_9226(
                                    { MessageManager.get(ctx.source, "onlyPlayers") },
                                    false
                                )
                                return@executes 0
                            }
                            val id = StringArgumentType.getString(ctx, "id")
                            // Self-equip goes through equipSelf, which does not bypass the
                            // active-prefix limit.
                            equipSelf(player, id, silent = false)
                        }
        .then(
            class_2170.method_9247("silent")
                .executes { ctx ->
                    val player = ctx.source.method_44023() ?: return@executes 0
                    val id = StringArgumentType.getString(ctx, "id")
                    // Same as above, but no message is sent on success or on failure.
                    equipSelf(player, id, silent = true)
                }
        )
                )
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .requires { perms.hasPermission(it, "shadowchat.prefix.equip.other") }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { _, builder ->
                                    val ids = PrefixManager.getAllDefinitions().map { it.id }
                                    // Suggests every defined prefix whatever the target owns,
                                    // because the staff equip bypasses the limit and checks access
                                    // inside PrefixManager.
                                    class_2172.method_9265(ids, builder)
                                }
        .executes { ctx ->
                    val source = ctx.source
                    // The target comes from the "player" argument. The id is kept exactly as typed
                    // and is passed on to equipOther unchanged.
                    val target = class_2186.method_9315(ctx, "player")
                    val id = StringArgumentType.getString(ctx, "id")
                    // equipOther messages both the source and the target unless silent.
                    equipOther(source, target, id, silent = false)
                }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                val id = StringArgumentType.getString(ctx, "id")
                // The silent staff equip still changes the target's prefixes; it only skips both
                // messages.
                equipOther(source, target, id, silent = true)
            }
        )
                        )
                )
        )
        .then(
            class_2170.method_9247("unequip")
                .then(
                    class_2170.method_9244("id", StringArgumentType.word())
                        .requires { perms.hasPermission(it, "shadowchat.prefix.equip") }
                        .suggests { ctx, builder ->
                            val player = ctx.source.method_44023()
                            // Unequip suggestions come from the player's active prefixes, not from
                            // the available ones.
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
                                ctx.source.method_9226(
                                    { MessageManager.get(ctx.source, "onlyPlayers") },
                                    false
                                )
                                return@executes 0
                            }
                            val id = StringArgumentType.getString(ctx, "id")
                            // Errors such as NOT_ACTIVE come back to the player through
                            // sendPlayerError.
                            unequipSelf(player, id, silent = false)
                        }
        .then(
            class_2170.method_9247("silent")
                .executes { ctx ->
                    val player = ctx.source.method_44023() ?: return@executes 0
                    val id = StringArgumentType.getString(ctx, "id")
                    // Silent self-unequip returns 0 for a non-player without any message.
                    unequipSelf(player, id, silent = true)
                }
        )
                )
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .requires { perms.hasPermission(it, "shadowchat.prefix.equip.other") }
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    // Falls back to every definition while the target can't be resolved yet
                                    val target = runCatching { class_2186.method_9315(ctx, "player") }.getOrNull()
                                    val ids = if (target != null) {
                                        // Once the target resolves, only its active prefix ids are
                                        // offered.
                                        PrefixManager.getActive(target).map { it.id }
                                    } else {
                                        PrefixManager.getAllDefinitions().map { it.id }
                                    }
                                    // Either list is passed on unchanged; nothing is deduplicated
                                    // here.
                                    class_2172.method_9265(ids, builder)
                                }
        .executes { ctx ->
            val source = ctx.source
            val target = class_2186.method_9315(ctx, "player")
            val id = StringArgumentType.getString(ctx, "id")
            // Staff unequip goes through unequipOther, which reports failures to the source rather
            // than to the target.
            unequipOther(source, target, id, silent = false)
        }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                val id = StringArgumentType.getString(ctx, "id")
                // Same as above with both messages suppressed.
                unequipOther(source, target, id, silent = true)
            }
        )
                        )
                )
        )
        .then(
            class_2170.method_9247("clear")
                .requires {
                    // Either permission opens the "clear" literal. A source holding only
                    // shadowchat.prefix.clear.other can therefore also run the bare self-clear
                    // below.
                    perms.hasPermission(it, "shadowchat.prefix.clear") ||
                    perms.hasPermission(it, "shadowchat.prefix.clear.other")
                }
                .executes { ctx ->
                    val player = ctx.source.method_44023()
                    if (player == null) {
                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, "onlyPlayers") },
                            false
                        )
                        return@executes 0
                    }
                    // clearSelf returns 1 even when there was nothing to clear.
                    clearSelf(player, silent = false)
                }
        .then(
            class_2170.method_9247("silent")
                .executes { ctx ->
                    val player = ctx.source.method_44023() ?: return@executes 0
                    // The silent self-clear gives no feedback whether or not anything was active.
                    clearSelf(player, silent = true)
                }
        )
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .requires { perms.hasPermission(it, "shadowchat.prefix.clear.other") }
        .executes { ctx ->
                    val source = ctx.source
                    // The player branch needs clear.other, checked in addition to the literal's
                    // either-or check.
                    val target = class_2186.method_9315(ctx, "player")
                    // clearOther clears whatever is active and always reports success.
                    clearOther(source, target, silent = false)
                }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                // Silent form of the staff clear.
                clearOther(source, target, silent = true)
            }
        )
                )
        )
        .then(
            class_2170.method_9247("grant")
                .requires { perms.hasPermission(it, "shadowchat.prefix.grant") }
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    val ids = PrefixManager.getAllDefinitions().map { it.id }
                                    // Grant offers every defined id, since the target normally
                                    // does not own it yet.
                                    class_2172.method_9265(ids, builder)
                                }
        .executes { ctx ->
                    val source = ctx.source
                    val target = class_2186.method_9315(ctx, "player")
                    val id = StringArgumentType.getString(ctx, "id")
                    // Grant without equip: result 0 if the target already owns the id.
                    grant(source, target, id, equip = false, silent = false)
                }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                val id = StringArgumentType.getString(ctx, "id")
                // Silent grant; the return code still tells whether anything changed.
                grant(source, target, id, equip = false, silent = true)
            }
        )
        .then(
            class_2170.method_9247("equip")
                .executes { ctx ->
                    val source = ctx.source
                    val target = class_2186.method_9315(ctx, "player")
                    val id = StringArgumentType.getString(ctx, "id")
                    // "grant … equip" grants the prefix if needed and then equips it past the
                    // limit. An already active prefix still counts as success here.
                    grant(source, target, id, equip = true, silent = false)
                }
                .then(
                    class_2170.method_9247("silent").executes { ctx ->
                        val source = ctx.source
                        val target = class_2186.method_9315(ctx, "player")
                        val id = StringArgumentType.getString(ctx, "id")
                        // Silent grant-and-equip.
                        grant(source, target, id, equip = true, silent = true)
                    }
                )
        )
                        )
                )
        )
        .then(
            class_2170.method_9247("revoke")
                .requires { perms.hasPermission(it, "shadowchat.prefix.revoke") }
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    val target = runCatching { class_2186.method_9315(ctx, "player") }.getOrNull()
                                    val ids = if (target != null) {
                                        // Once the target resolves, revoke suggests only the ids
                                        // it owns. getOwned yields the ids themselves, so no
                                        // mapping is needed.
                                        PrefixManager.getOwned(target).toList()
                                    } else {
                                        // Falls back to every definition while the player argument
                                        // cannot be resolved yet.
                                        PrefixManager.getAllDefinitions().map { it.id }
                                    }
                                    class_2172.method_9265(ids, builder)
                                }
        .executes { ctx ->
                    val source = ctx.source
                    val target = class_2186.method_9315(ctx, "player")
                    val id = StringArgumentType.getString(ctx, "id")
                    // revoke looks up the definition first, so unknown ids are reported as not
                    // found before ownership is checked.
                    revoke(source, target, id, silent = false)
                }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                val id = StringArgumentType.getString(ctx, "id")
                // Silent revoke.
                revoke(source, target, id, silent = true)
            }
        )
                        )
                )
        )
        .then(
            class_2170.method_9247("set")
                .requires { perms.hasPermission(it, "shadowchat.prefix.equip.other") }
                .then(
                    class_2170.method_9244("player", class_2186.method_9305())
                        .then(
                            class_2170.method_9244("id", StringArgumentType.word())
                                .suggests { _, builder ->
                                    val ids = PrefixManager.getAllDefinitions().map { it.id }
                                    // "set" is guarded by shadowchat.prefix.equip.other, the same
                                    // permission as the staff equip, and suggests every
                                    // definition.
                                    class_2172.method_9265(ids, builder)
                                }
        .executes { ctx ->
                    val source = ctx.source
                    val target = class_2186.method_9315(ctx, "player")
                    val id = StringArgumentType.getString(ctx, "id")
                    // setOther replaces the target's active prefixes through
                    // PrefixManager.setActive, with the limit bypassed.
                    setOther(source, target, id, silent = false)
                }
        .then(
            class_2170.method_9247("silent").executes { ctx ->
                val source = ctx.source
                val target = class_2186.method_9315(ctx, "player")
                val id = StringArgumentType.getString(ctx, "id")
                // Silent form of set.
                setOther(source, target, id, silent = true)
            }
        )
                        )
                )
        )
        .then(
            class_2170.method_9247("info")
                .requires { perms.hasPermission(it, "shadowchat.prefix.info") }
                .then(
                    class_2170.method_9244("id", StringArgumentType.word())
                        .suggests { _, builder ->
                            val ids = PrefixManager.getAllDefinitions().map { it.id }
                            // Info suggests every definition, including ones the caller cannot
                            // use.
                            class_2172.method_9265(ids, builder)
                        }
        .executes { ctx ->
                    val source = ctx.source
                    val id = StringArgumentType.getString(ctx, "id")
                    // showInfo works for any source, players or not.
                    showInfo(source, id)
                }
        )
        )
        .then(
            class_2170.method_9247("reload")
                .requires { perms.hasPermission(it, "shadowchat.prefix.reload") }
                .executes { ctx ->
                    PrefixConfigManager.load()
                    // The config is loaded first. If that load reports failure, the source is told
                    // and 0 is returned before any manager is refreshed.
                    if (!PrefixConfigManager.lastLoadOk) {
                        ctx.source.method_9226(
                            { MessageManager.get(ctx.source, "prefixReloadFailed") },
                            false
                        )
                        return@executes 0
                    }
                    // After a successful load, PrefixManager, then WeightManager, then
                    // TabListManager are refreshed in this order, each with
                    // ctx.source.method_9211().
                    PrefixManager.onConfigReload(ctx.source.method_9211())
                    WeightManager.refreshAll(ctx.source.method_9211())
                    TabListManager.refreshAll(ctx.source.method_9211())
                    ctx.source.method_9226(
                        { MessageManager.get(ctx.source, "prefixReloaded") },
                        false
                    )
                    // Reload returns 1 only after all three refreshes have run.
                    1
                }
        )
        )
    }

    /**
     * Checks the prefixConfig.enabled flag first and returns 0 when it is off. An empty list still
     * counts as success, returning 1 with the prefixListEmpty message.
     */
    private fun showAvailable(player: class_3222): Int {
        if (!PrefixConfigManager.prefixConfig.enabled) {
            player.method_7353(
                MessageManager.get(player, "prefixSystemDisabled"),
                false
            )
            return 0
        }
        val available = PrefixManager.getAvailable(player)
        if (available.isEmpty()) {
            player.method_7353(
                MessageManager.get(player, "prefixListEmpty"),
                false
            )
            return 1
        }
        // The list is built as a raw string and inserted as the "list" placeholder of the header
        // message.
        val list = buildDefinitionList(available)
        player.method_7353(
            MessageManager.get(
                player,
                "prefixListHeader",
                "count" to available.size.toString(),
                "list" to list
            ),
            false
        )
        return 1
    }

    /**
     * Unlike showAvailable, this does not check the enabled flag. It lists whatever PrefixManager
     * reports as active and returns 1 even when nothing is.
     */
    private fun showActive(player: class_3222): Int {
        val active = PrefixManager.getActive(player)
        if (active.isEmpty()) {
            player.method_7353(
                MessageManager.get(player, "prefixActiveEmpty"),
                false
            )
            return 1
        }
        player.method_7353(
            MessageManager.get(
                player,
                "prefixActiveHeader",
                "count" to active.size.toString(),
                "list" to buildDefinitionList(active)
            ),
            false
        )
        return 1
    }

    /**
     * Formats each definition with the prefixListEntry template, filling its display and id, and
     * joins the results with the prefixListSeparator template. For example, with a separator of ",
     * " and two definitions, the result is entry1 + ", " + entry2. Both callers pass only
     * non-empty lists.
     */
    private fun buildDefinitionList(definitions: List<PrefixDefinition>): String {
        val separator = MessageManager.getRaw("prefixListSeparator")
        return definitions.joinToString(separator = separator) { definition ->
            MessageManager.getRaw(
                "prefixListEntry",
                "display" to definition.display,
                "id" to definition.id
            )
        }
    }

    private fun toggle(player: class_3222, id: String, silent: Boolean): Int {
        // The state must be read before calling toggle, because toggle flips it. For example, if
        // "vip" is active, wasActive is true, toggle removes it, and "prefixUnequipped" is shown.
        val wasActive = PrefixManager.isActive(player, id)
        val result = PrefixManager.toggle(player, id)
        // Any result other than SUCCESS goes to sendPlayerError, which returns 0.
        if (result == PrefixActionResult.SUCCESS) {
            if (!silent) {
                player.method_7353(
                    MessageManager.get(
                        player,
                        if (wasActive) "prefixUnequipped" else "prefixEquipped",
                        "id" to id
                    ),
                    false
                )
            }
            return 1
        }
        return sendPlayerError(player, result, id, silent)
    }

    /**
     * Calls equip without bypassLimit, so equip's default for that parameter applies. The staff
     * paths pass true instead.
     */
    private fun equipSelf(player: class_3222, id: String, silent: Boolean): Int {
        val result = PrefixManager.equip(player, id)
        if (result == PrefixActionResult.SUCCESS) {
            if (!silent) {
                player.method_7353(
                    MessageManager.get(player, "prefixEquipped", "id" to id),
                    false
                )
            }
            return 1
        }
        // Failures such as LIMIT_REACHED or NO_ACCESS map to a message key through
        // resultMessageKey.
        return sendPlayerError(player, result, id, silent)
    }

    /**
     * Removes one active prefix from the calling player. A failure result such as NOT_ACTIVE
     * returns 0.
     */
    private fun unequipSelf(player: class_3222, id: String, silent: Boolean): Int {
        val result = PrefixManager.unequip(player, id)
        if (result == PrefixActionResult.SUCCESS) {
            if (!silent) {
                player.method_7353(
                    MessageManager.get(player, "prefixUnequipped", "id" to id),
                    false
                )
            }
            return 1
        }
        return sendPlayerError(player, result, id, silent)
    }

    /**
     * The boolean from clearActive only picks the message, prefixCleared or prefixNothingToClear.
     * The result is 1 in both cases.
     */
    private fun clearSelf(player: class_3222, silent: Boolean): Int {
        val changed = PrefixManager.clearActive(player)
        if (!silent) {
            player.method_7353(
                MessageManager.get(player, if (changed) "prefixCleared" else "prefixNothingToClear"),
                false
            )
        }
        return 1
    }

    /**
     * Grants ownership and, when equip is true, equips the prefix on the target past the limit.
     * Both silent and loud forms return 0 when nothing changed, meaning the id was already owned
     * and equip was false.
     */
    private fun grant(
        source: class_2168,
        target: class_3222,
        id: String,
        equip: Boolean,
        silent: Boolean
    ): Int {
        // The lookup resolves the typed id to a definition, and the steps after it use
        // definition.id rather than the raw input.
        val definition = PrefixManager.getDefinition(id)
            ?: return sendSourceError(source, PrefixActionResult.NOT_FOUND, id, silent)
        // Ownership is compared without regard to case, so "VIP" typed against an owned "vip"
        // counts as already owned.
        val alreadyOwned = PrefixManager.getOwned(target).any { it.equals(definition.id, ignoreCase = true) }
        // PrefixManager.grant is skipped when already owned. granted is then false, which only
        // matters below when equip is also false.
        val granted = if (alreadyOwned) false else PrefixManager.grant(target, definition.id)
        var equipResult: PrefixActionResult? = null
        if (equip) {
            // Equip runs even when the prefix was already owned, so "grant … equip" can be used
            // just to equip an owned prefix.
            equipResult = PrefixManager.equip(target, definition.id, bypassLimit = true)
        }
        // ALREADY_ACTIVE is accepted here. For example, an owned and already active id with equip
        // gives granted=false and equipResult=ALREADY_ACTIVE, and the command still reports
        // prefixGranted and returns 1.
        if (equipResult != null && equipResult != PrefixActionResult.SUCCESS && equipResult != PrefixActionResult.ALREADY_ACTIVE) {
            return sendSourceError(source, equipResult, definition.id, silent)
        }
        if (!silent) {
            // Already owned without equip is reported and returns 0. The silent form reports
            // nothing and returns 0 below for the same case.
            if (!granted && !equip) {
                source.method_9226(
                    { MessageManager.get(source, "prefixAlreadyOwned", "target" to target.method_5477().string, "id" to definition.id) },
                    false
                )
                return 0
            }
            // The same prefixGranted pair of messages is sent whether the prefix was newly
            // granted, only equipped, or both.
            source.method_9226(
                { MessageManager.get(source, "prefixGranted", "target" to target.method_5477().string, "id" to definition.id) },
                false
            )
            target.method_7353(
                MessageManager.get(target, "prefixGrantedTarget", "id" to definition.id),
                false
            )
        }
        // Cases: newly granted gives 1; already owned with equip passing gives 1; already owned
        // without equip gives 0.
        return if (!granted && !equip) 0 else 1
    }

    /**
     * Resolves the definition first, then asks PrefixManager.revoke, whose boolean tells whether
     * the target owned it.
     */
    private fun revoke(source: class_2168, target: class_3222, id: String, silent: Boolean): Int {
        val definition = PrefixManager.getDefinition(id)
            ?: return sendSourceError(source, PrefixActionResult.NOT_FOUND, id, silent)
        val removed = PrefixManager.revoke(target, definition.id)
        // A prefix the target does not own returns 0, with prefixNotOwned sent to the source
        // unless silent.
        if (!removed) {
            if (!silent) {
                source.method_9226(
                    { MessageManager.get(source, "prefixNotOwned", "target" to target.method_5477().string, "id" to definition.id) },
                    false
                )
            }
            return 0
        }
        // On success both the source and the target are told, unless silent.
        if (!silent) {
            source.method_9226(
                { MessageManager.get(source, "prefixRevoked", "target" to target.method_5477().string, "id" to definition.id) },
                false
            )
            target.method_7353(
                MessageManager.get(target, "prefixRevokedTarget", "id" to definition.id),
                false
            )
        }
        return 1
    }

    /**
     * Staff equip with the limit bypassed. Unlike grant, ALREADY_ACTIVE counts as a failure here
     * and is sent back to the source as prefixAlreadyActive.
     */
    private fun equipOther(
        source: class_2168,
        target: class_3222,
        id: String,
        silent: Boolean
    ): Int {
        val result = PrefixManager.equip(target, id, bypassLimit = true)
        if (result != PrefixActionResult.SUCCESS) {
            // The error message carries the id as typed, not the definition's canonical id.
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            // The source message names the target by its display name string and the typed id.
            source.method_9226(
                { MessageManager.get(source, "prefixEquippedOther", "target" to target.method_5477().string, "id" to id) },
                false
            )
            target.method_7353(
                MessageManager.get(target, "prefixEquippedByStaff", "id" to id),
                false
            )
        }
        return 1
    }

    /**
     * Staff unequip. Any non-SUCCESS result, such as NOT_ACTIVE, is sent to the source with result
     * 0.
     */
    private fun unequipOther(
        source: class_2168,
        target: class_3222,
        id: String,
        silent: Boolean
    ): Int {
        // unequip is called without a limit flag, since removing a prefix does not depend on a
        // limit.
        val result = PrefixManager.unequip(target, id)
        if (result != PrefixActionResult.SUCCESS) {
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            source.method_9226(
                { MessageManager.get(source, "prefixUnequippedOther", "target" to target.method_5477().string, "id" to id) },
                false
            )
            target.method_7353(
                MessageManager.get(target, "prefixUnequippedByStaff", "id" to id),
                false
            )
        }
        return 1
    }

    /**
     * Sets the target's active prefix through setActive with the limit bypassed. Failures go to
     * the source; on success both sides are told unless silent.
     */
    private fun setOther(source: class_2168, target: class_3222, id: String, silent: Boolean): Int {
        val result = PrefixManager.setActive(target, id, bypassLimit = true)
        if (result != PrefixActionResult.SUCCESS) {
            return sendSourceError(source, result, id, silent)
        }
        if (!silent) {
            source.method_9226(
                { MessageManager.get(source, "prefixSetOther", "target" to target.method_5477().string, "id" to id) },
                false
            )
            target.method_7353(
                MessageManager.get(target, "prefixSetByStaff", "id" to id),
                false
            )
        }
        return 1
    }

    /**
     * The boolean from clearActive is discarded, so the source is told the target was cleared and
     * 1 is returned even if nothing was active.
     */
    private fun clearOther(source: class_2168, target: class_3222, silent: Boolean): Int {
        PrefixManager.clearActive(target)
        if (!silent) {
            source.method_9226(
                { MessageManager.get(source, "prefixClearedOther", "target" to target.method_5477().string) },
                false
            )
            // The target is told as well, unless silent.
            target.method_7353(
                MessageManager.get(target, "prefixClearedByStaff"),
                false
            )
        }
        return 1
    }

    /**
     * Looks up one definition and reports its fields to any source. An unknown id gives
     * prefixNotFound and 0.
     */
    private fun showInfo(source: class_2168, id: String): Int {
        val definition = PrefixManager.getDefinition(id)
        if (definition == null) {
            source.method_9226(
                { MessageManager.get(source, "prefixNotFound", "id" to id) },
                false
            )
            return 0
        }
        source.method_9226(
            {
                // Blank description and permission fields are shown as "-" so the placeholders are
                // never empty. Priority is shown in its string form.
                MessageManager.get(
                    source,
                    "prefixInfo",
                    "id" to definition.id,
                    "description" to definition.description.ifBlank { "-" },
                    "priority" to definition.priority.toString(),
                    "permission" to definition.permission.ifBlank { "-" }
                )
            },
            false
        )
        return 1
    }

    /**
     * Shared failure path for self commands. It sends the mapped message to the player unless
     * silent and always returns 0, so callers can return its value directly.
     */
    private fun sendPlayerError(
        player: class_3222,
        result: PrefixActionResult,
        id: String,
        silent: Boolean
    ): Int {
        if (!silent) {
            player.method_7353(
                MessageManager.get(player, resultMessageKey(result), "id" to id),
                false
            )
        }
        return 0
    }

    /**
     * Same as sendPlayerError, but replies through the command source, so it also works for
     * non-player sources such as the ones running staff commands.
     */
    private fun sendSourceError(
        source: class_2168,
        result: PrefixActionResult,
        id: String,
        silent: Boolean
    ): Int {
        if (!silent) {
            source.method_9226(
                { MessageManager.get(source, resultMessageKey(result), "id" to id) },
                false
            )
        }
        return 0
    }

    /**
     * The when has no else branch, so the compiler requires a branch for every PrefixActionResult
     * constant. A new constant will not compile until it is mapped here.
     */
    private fun resultMessageKey(result: PrefixActionResult): String = when (result) {
        PrefixActionResult.SYSTEM_DISABLED -> "prefixSystemDisabled"
        PrefixActionResult.NOT_FOUND -> "prefixNotFound"
        PrefixActionResult.DISABLED -> "prefixDisabled"
        PrefixActionResult.NO_ACCESS -> "prefixNoAccess"
        PrefixActionResult.NOT_SELECTABLE -> "prefixNotSelectable"
        PrefixActionResult.ALREADY_ACTIVE -> "prefixAlreadyActive"
        PrefixActionResult.NOT_ACTIVE -> "prefixNotActive"
        PrefixActionResult.LIMIT_REACHED -> "prefixLimitReached"
        // SUCCESS maps to prefixEquipped only to complete the mapping; the callers shown here pass
        // only non-success results.
        PrefixActionResult.SUCCESS -> "prefixEquipped"
    }
}
