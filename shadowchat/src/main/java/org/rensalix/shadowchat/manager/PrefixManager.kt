/*
 * Tracks which configured prefixes each player owns and has active, keeps that per-player state
 * cached in memory and stored as one JSON file per player, and renders the active prefixes as
 * text. Every public method goes through stateFor, which loads the state on first use, applies
 * default prefixes once and prunes the active set against the current config, permissions and
 * limit. Changes go through equipInternal and the sets directly, then are saved and pushed to
 * other managers through refreshPlayer. Config reloads re-prune every online player, and unload or
 * saveAll write the cache back to disk.
 */
package org.rensalix.shadowchat.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders

import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.rensalix.shadowchat.bridge.PlaceholderBridge
import org.rensalix.shadowchat.config.PrefixConfigManager
import org.rensalix.shadowchat.config.PrefixDefinition
import org.rensalix.shadowchat.utils.CustomColorParser
import org.rensalix.shadowchat.utils.PermissionsSystem
import org.slf4j.LoggerFactory

object PrefixManager {
    private val LOGGER = LoggerFactory.getLogger("ShadowChat/Prefixes")

    /**
     * Sets are concurrent key sets, so iteration elsewhere (for example while saving) does not
     * fail if another thread changes them. Ids stored here are always normalized. A state whose
     * file could not be read is never saved, so that file stays for the admin to mend.
     */
    private data class PrefixState(
        val owned: MutableSet<String> = ConcurrentHashMap.newKeySet(),
        val active: MutableSet<String> = ConcurrentHashMap.newKeySet(),
        var initializedDefaults: Boolean = false,
        val loadFailed: Boolean = false
    )

    /**
     * On-disk JSON shape of a PrefixState, with sets flattened to lists; loadFailed is never
     * written.
     */
    private data class PrefixFile(
        val owned: List<String> = emptyList(),
        val active: List<String> = emptyList(),
        val initializedDefaults: Boolean = false
    )

    /**
     * Per-player state keyed by the player's UUID; an entry stays until unload removes it.
     */
    private val cache = ConcurrentHashMap<UUID, PrefixState>()
    /**
     * HTML escaping is off so characters such as < and & are written as they are rather than as
     * unicode escapes.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val perms = PermissionsSystem()

    /**
     * The file for a player sits under the loader's config dir as
     * shadowchat/data/player/prefixes/<uuid>.json.
     */
    private fun fileFor(uuid: UUID): Path =
        FabricLoader.getInstance().configDir
            .resolve("shadowchat")
            .resolve("data")
            .resolve("player")
            .resolve("prefixes")
            .resolve("$uuid.json")

    /**
     * Ids are compared only in this form, so " VIP " and "vip" name the same prefix.
     */
    private fun normalizeId(id: String): String = id.trim().lowercase(Locale.ROOT)

    fun ensureLoaded(player: class_3222) {
        stateFor(player)
    }

    fun unload(player: class_3222) {
        // Save must come before the removal, since save reads the state from the cache and does
        // nothing once it is gone.
        save(player.method_5667())
        cache.remove(player.method_5667())
    }

    fun getDefinition(id: String): PrefixDefinition? {
        val normalized = normalizeId(id)
        // Linear scan; if two definitions normalize to the same id, the first in config order
        // wins.
        return PrefixConfigManager.prefixConfig.prefixes.firstOrNull { normalizeId(it.id) == normalized }
    }

    fun getAllDefinitions(): List<PrefixDefinition> {
        // Blank ids are skipped; the order is highest priority first, then id alphabetically, the
        // same order getActive and the limit trimming use.
        return PrefixConfigManager.prefixConfig.prefixes
            .filter { it.id.isNotBlank() }
            .sortedWith(compareByDescending<PrefixDefinition> { it.priority }.thenBy { it.id.lowercase(Locale.ROOT) })
    }

    fun getOwned(player: class_3222): Set<String> {
        return stateFor(player).owned.toSet()
    }

    fun getActive(player: class_3222): List<PrefixDefinition> {
        val state = stateFor(player)
        // Ids with no matching definition, or whose definition is disabled, are left out here but
        // stay in the stored set until cleanActive removes them.
        return state.active
            .mapNotNull { getDefinition(it) }
            .filter { it.enabled }
            .sortedWith(compareByDescending<PrefixDefinition> { it.priority }.thenBy { it.id.lowercase(Locale.ROOT) })
    }

    fun getAvailable(player: class_3222): List<PrefixDefinition> {
        val state = stateFor(player)
        return getAllDefinitions()
            .filter { it.enabled && it.selectable }
            .filter { definition -> hasAccess(player, definition, state) }
    }

    fun isActive(player: class_3222, id: String): Boolean {
        return stateFor(player).active.contains(normalizeId(id))
    }

    fun grant(player: class_3222, id: String): Boolean {
        val definition = getDefinition(id) ?: return false
        val state = stateFor(player)
        val normalized = normalizeId(definition.id)
        // A prefix already owned returns false without saving or refreshing.
        if (!state.owned.add(normalized)) return false
        if (definition.autoEquip && definition.enabled) {
            // The equip result is ignored, so a grant still counts and saves even if the
            // auto-equip did not happen, for example while the system is disabled.
            equipInternal(player, definition, state, force = true)
        }
        save(player.method_5667())
        refreshPlayer(player)
        return true
    }

    fun revoke(player: class_3222, id: String): Boolean {
        val definition = getDefinition(id) ?: return false
        val state = stateFor(player)
        val normalized = normalizeId(definition.id)
        val removedOwned = state.owned.remove(normalized)
        val removedActive = state.active.remove(normalized)
        // True when either set changed; a prefix reached through defaultOwned or a permission can
        // still be equipped again after its ownership is revoked.
        if (!removedOwned && !removedActive) return false
        save(player.method_5667())
        refreshPlayer(player)
        return true
    }

    fun equip(player: class_3222, id: String, force: Boolean = false): PrefixActionResult {
        val definition = getDefinition(id) ?: return PrefixActionResult.NOT_FOUND
        val state = stateFor(player)
        // Only a successful equip saves and refreshes; every failure leaves the state untouched.
        val result = equipInternal(player, definition, state, force)
        if (result == PrefixActionResult.SUCCESS) {
            save(player.method_5667())
            refreshPlayer(player)
        }
        return result
    }

    fun unequip(player: class_3222, id: String): PrefixActionResult {
        val definition = getDefinition(id) ?: return PrefixActionResult.NOT_FOUND
        val state = stateFor(player)
        val normalized = normalizeId(definition.id)
        if (!state.active.remove(normalized)) return PrefixActionResult.NOT_ACTIVE
        save(player.method_5667())
        refreshPlayer(player)
        return PrefixActionResult.SUCCESS
    }

    fun toggle(player: class_3222, id: String): PrefixActionResult {
        // Uses the normalized id, so case or surrounding spaces in id do not affect which branch
        // runs.
        return if (isActive(player, id)) {
            unequip(player, id)
        } else {
            equip(player, id)
        }
    }

    fun setActive(player: class_3222, id: String, force: Boolean = false): PrefixActionResult {
        val definition = getDefinition(id) ?: return PrefixActionResult.NOT_FOUND
        val state = stateFor(player)
        val previous = state.active.toSet()
        // Clearing first means exclusive groups and the active limit cannot block the new prefix:
        // with nothing active, afterRemoval is 0, which is below any positive maxActivePrefixes.
        state.active.clear()
        val result = equipInternal(player, definition, state, force)
        if (result != PrefixActionResult.SUCCESS) {
            // Restore the previous selection when the new prefix can't be equipped
            state.active.addAll(previous)
            // The failed attempt is not saved, so the file still holds the previous selection as
            // well.
            return result
        }
        save(player.method_5667())
        refreshPlayer(player)
        return PrefixActionResult.SUCCESS
    }

    fun clearActive(player: class_3222): Boolean {
        val state = stateFor(player)
        if (state.active.isEmpty()) return false
        state.active.clear()
        save(player.method_5667())
        refreshPlayer(player)
        return true
    }

    fun render(player: class_3222): class_2561 {
        if (!PrefixConfigManager.prefixConfig.enabled) return class_2561.method_43473()
        val active = getActive(player)
        if (active.isEmpty()) return class_2561.method_43473()

        val out = class_2561.method_43470("")
        // The separator is parsed once and a copy of it goes between each pair of entries, so
        // active [mvp, vip] yields mvp display, separator, vip display.
        val sep = parse(
            PrefixConfigManager.prefixConfig.separator,
            player
        )

        active.forEachIndexed { index, definition ->
            if (index > 0) {
                out.method_10852(sep.method_27661())
            }
            out.method_10852(parse(definition.display, player))
        }
        return out
    }

    fun renderPrimary(player: class_3222): class_2561 {
        if (!PrefixConfigManager.prefixConfig.enabled) return class_2561.method_43473()
        // The primary prefix is the first of getActive, that is the highest priority, ties broken
        // by the alphabetically smaller id.
        val first = getActive(player).firstOrNull() ?: return class_2561.method_43473()
        return parse(first.display, player)
    }

    fun parseWithPrefixes(player: class_3222, raw: String): class_2561 {
        // Token to whether only the primary prefix is rendered; escaped forms are matched too
        val tokens = listOf(
            "\${custom_prefixes}" to false,
            "\\\${custom_prefixes}" to false,
            "\${custom_prefix}" to true,
            "\\\${custom_prefix}" to true
        )

        val out = class_2561.method_43470("")
        var remaining = raw

        while (remaining.isNotEmpty()) {
            var earliestIndex = -1
            var foundToken: Pair<String, Boolean>? = null

            for (token in tokens) {
                val index = remaining.indexOf(token.first)
                // Ties at the same index keep the earlier token in the list; an escaped token
                // starts one character before its plain form, so it is found first and its
                // backslash is consumed too.
                if (index >= 0 && (earliestIndex == -1 || index < earliestIndex)) {
                    earliestIndex = index
                    foundToken = token
                }
            }

            if (foundToken == null) {
                out.method_10852(parse(remaining, player))
                break
            }

            // For "a ${custom_prefix} b" this parses "a ", appends renderPrimary, and the next
            // pass parses " b".
            if (earliestIndex > 0) {
                out.method_10852(parse(remaining.substring(0, earliestIndex), player))
            }

            out.method_10852(
                if (foundToken.second) {
                    renderPrimary(player)
                } else {
                    render(player)
                }
            )

            // Each pass removes at least one whole token, so the loop always ends.
            remaining = remaining.substring(earliestIndex + foundToken.first.length)
        }

        return out
    }

    fun onConfigReload(server: MinecraftServer) {
        // stateFor already prunes and saves a changed state; the explicit cleanActive call saves
        // again only if a second pass still finds something to remove.
        for (player in server.method_3760().method_14571()) {
            val state = stateFor(player)
            if (cleanActive(player, state)) {
                save(player.method_5667())
            }
        }
    }

    fun saveAll() {
        // ConcurrentHashMap key iteration tolerates players being loaded or unloaded while this
        // runs.
        for (uuid in cache.keys) {
            save(uuid)
        }
    }

    private fun stateFor(player: class_3222): PrefixState {
        val uuid = player.method_5667()
        // The first call for a player reads the file; later calls reuse the cached state, even one
        // marked loadFailed.
        val state = cache.computeIfAbsent(uuid) { loadFromDisk(player.method_5667()) }
        var changed = false

        // Defaults are applied once per player, while the system is enabled. After that,
        // initializedDefaults is persisted so unequipped defaults stay unequipped.
        if (!state.initializedDefaults && PrefixConfigManager.prefixConfig.enabled) {
            // A missing file gives initializedDefaults false, so a new player gets the defaults on
            // first access.
            initializeDefaults(player, state)
            state.initializedDefaults = true
            changed = true
        }

        if (cleanActive(player, state)) {
            changed = true
        }

        if (changed) {
            // Every access can persist, since config or permission changes may have altered the
            // state since the last call.
            save(player.method_5667())
        }

        return state
    }

    private fun initializeDefaults(player: class_3222, state: PrefixState) {
        // Defaults are equipped with force, so neither the selectable flag nor the active limit
        // blocks them. They go lowest priority first, so the highest of an exclusive group stays.
        val defaults = getAllDefinitions()
            .filter { it.enabled && it.defaultOwned && it.autoEquip }
            .asReversed()

        for (definition in defaults) {
            // Because force also skips the active limit here, all defaults can end up active; the
            // cleanActive call that follows in stateFor then trims them to maxActivePrefixes
            // unless the player has the bypass permission.
            equipInternal(player, definition, state, force = true)
        }
    }

    private fun equipInternal(
        player: class_3222,
        definition: PrefixDefinition,
        state: PrefixState,
        force: Boolean
    ): PrefixActionResult {
        if (!PrefixConfigManager.prefixConfig.enabled) return PrefixActionResult.SYSTEM_DISABLED
        if (!definition.enabled) return PrefixActionResult.DISABLED
        // force only skips the selectable check and the limit; disabled prefixes and missing
        // access still fail.
        if (!force && !definition.selectable) return PrefixActionResult.NOT_SELECTABLE
        if (!hasAccess(player, definition, state)) return PrefixActionResult.NO_ACCESS

        val normalized = normalizeId(definition.id)
        // ALREADY_ACTIVE is not SUCCESS, so equip neither saves nor refreshes in this case.
        if (state.active.contains(normalized)) return PrefixActionResult.ALREADY_ACTIVE

        val group = definition.exclusiveGroup
        val conflicts = if (group.isBlank()) {
            emptySet()
        } else {
            // Groups match case-insensitively; the new prefix will replace these, so they do not
            // count toward the limit.
            state.active.filterTo(linkedSetOf()) { activeId ->
                val active = getDefinition(activeId)
                active != null && active.exclusiveGroup.isNotBlank() && active.exclusiveGroup.equals(group, ignoreCase = true)
            }
        }

        // With max 3 and three active prefixes, one of them in the same group gives afterRemoval 2
        // and the swap goes ahead; with no conflict, 3 >= 3 gives LIMIT_REACHED.
        val afterRemoval = state.active.size - conflicts.size
        val max = PrefixConfigManager.prefixConfig.maxActivePrefixes
        val bypassLimit = force || perms.hasPermission(player.method_5671(), "shadowchat.prefix.bypass.limit")

        // A max of 0 or below means no limit.
        if (!bypassLimit && max > 0 && afterRemoval >= max) {
            return PrefixActionResult.LIMIT_REACHED
        }

        // Conflicts are removed only after every check has passed, so a failed equip leaves the
        // active set as it was.
        state.active.removeAll(conflicts)
        state.active.add(normalized)
        return PrefixActionResult.SUCCESS
    }

    private fun cleanActive(player: class_3222, state: PrefixState): Boolean {
        // While the system is disabled nothing is pruned, so stored selections come back unchanged
        // when it is enabled again.
        if (!PrefixConfigManager.prefixConfig.enabled) return false

        var changed = false
        val invalid = state.active.filter { activeId ->
            val definition = getDefinition(activeId) ?: return@filter true
            // Unknown ids, disabled prefixes and prefixes the player no longer has access to are
            // dropped first.
            !definition.enabled || !hasAccess(player, definition, state)
        }
        if (invalid.isNotEmpty()) {
            state.active.removeAll(invalid.toSet())
            changed = true
        }

        val activeDefs = state.active.mapNotNull { id -> getDefinition(id)?.let { id to it } }
        val grouped = activeDefs
            .filter { (_, definition) -> definition.exclusiveGroup.isNotBlank() }
            .groupBy { (_, definition) -> definition.exclusiveGroup.lowercase(Locale.ROOT) }

        // Within each exclusive group only the highest-priority prefix stays active
        for ((_, entries) in grouped) {
            if (entries.size <= 1) continue
            // Highest priority is kept; on a tie the reversed id comparison makes the
            // alphabetically smallest id the maximum, so vip (10) and mvp (20) keep mvp, and alpha
            // and beta both at 10 keep alpha.
            val keep = entries.maxWithOrNull(
                compareBy<Pair<String, PrefixDefinition>>{it.second.priority}
                    .thenByDescending { it.first }
            )?.first

            for ((id, _) in entries) {
                if (id != keep && state.active.remove(id)) {
                    changed = true
                }
            }
        }

        val max = PrefixConfigManager.prefixConfig.maxActivePrefixes
        val bypassLimit = perms.hasPermission(player.method_5671(), "shadowchat.prefix.bypass.limit")

        if (!bypassLimit && max > 0 && state.active.size > max) {
            // Keeps the top max entries in priority order, so with max 2 and priorities 30, 20 and
            // 10 the prefix at 10 is dropped.
            val keep = getActiveDefinitionsFromState(state)
                .take(max)
                .map { normalizeId(it.id) }
                .toSet()

            if (state.active.retainAll(keep)) {
                changed = true
            }
        }

        return changed
    }

    private fun getActiveDefinitionsFromState(state: PrefixState): List<PrefixDefinition> {
        return state.active
            .mapNotNull { getDefinition(it) }
            .filter { it.enabled }
            .sortedWith(compareByDescending<PrefixDefinition> { it.priority }.thenBy { it.id.lowercase(Locale.ROOT) })
    }

    private fun hasAccess(player: class_3222, definition: PrefixDefinition, state: PrefixState): Boolean {
        // Access is checked in order: default ownership, explicit ownership, then the prefix's own
        // permission; a blank permission with neither ownership denies access.
        if (definition.defaultOwned) return true

        val normalized = normalizeId(definition.id)
        if (state.owned.contains(normalized)) return true

        if (definition.permission.isNotBlank()) {
            return perms.hasPermission(player.method_5671(), definition.permission)
        }

        return false
    }

    private fun refreshPlayer(player: class_3222) {
        // Called after each persisted change so team and tab-list display reflect the new
        // prefixes.
        WeightManager.applyTeam(player)
        TabListManager.pushDisplayNameUpdate(player)
    }

    private fun parse(raw: String, player: class_3222): class_2561 {
        // Built-in name tokens are replaced first, then the bridge, then the color formats, and
        // finally the placeholder API parses the result with the player as context.
        var value = raw
            .replace("%player:name%", player.method_5477().string)
            .replace("%name%", player.method_5477().string)
            .replace("%nickname%", NicknameManager.getDisplayName(player))

        value = PlaceholderBridge.apply(player, value)

        val parsed = CustomColorParser.processAllFormats(value)
        return Placeholders.parseText(parsed, PlaceholderContext.of(player))
    }

    private fun save(uuid: UUID) {
        // A state whose load failed is skipped, as is a player with no cached state.
        val state = cache[uuid]?.takeUnless { it.loadFailed } ?: return
        val payload = PrefixFile(
            owned = state.owned.sorted(),
            active = state.active.sorted(),
            initializedDefaults = state.initializedDefaults
        )

        val file = fileFor(uuid)
        // Write failures are logged; the in-memory state stays authoritative until the next
        // successful save.
        runCatching {
            file.parent?.let { Files.createDirectories(it) }
            Files.writeString(file, gson.toJson(payload))
        }.onFailure { LOGGER.error("[SC] Failed to save prefix state: $file", it) }
    }

    private fun loadFromDisk(uuid: UUID): PrefixState {
        val file = fileFor(uuid)
        return runCatching {
            file.parent?.let { Files.createDirectories(it) }
            // This returns from loadFromDisk itself, since runCatching is inline; a missing file
            // is not an error.
            if (!Files.exists(file)) return PrefixState()

            val json = Files.readString(file)
            // A file with no JSON content gives null from Gson and is treated as an empty
            // PrefixFile.
            val parsed = gson.fromJson(json, PrefixFile::class.java) ?: PrefixFile()

            PrefixState(initializedDefaults = parsed.initializedDefaults).apply {
                // Stored ids are normalized again and blank ones dropped, so hand-edited files
                // still match definitions.
                parsed.owned
                    .map { normalizeId(it) }
                    .filter { it.isNotBlank() }
                    .forEach { owned.add(it) }

                parsed.active
                    .map { normalizeId(it) }
                    .filter { it.isNotBlank() }
                    .forEach { active.add(it) }
            }
        }.getOrElse {
            LOGGER.error("[SC] Failed to read prefix state. Keeping the file and NOT saving over it: $file", it)
            // Any read or parse error gives an empty state flagged loadFailed, which save never
            // writes, so the broken file is left on disk.
            PrefixState(loadFailed = true)
        }
    }
}
