package org.rensalix.shadowchat.manager

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.model.user.User
import net.luckperms.api.query.QueryOptions
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_270
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.rensalix.shadowchat.config.ConfigManager

object WeightManager {
    /**
     * Teams with this prefix belong to this manager and are cleaned up in applyTeam.
     */
    private const val TEAM_PREFIX = "slp_"
    /**
     * Keeps keys at four digits, so zero-padded team names sort in numeric order.
     */
    private const val MAX_WEIGHT = 9999

    /**
     * Ensures only one asynchronous user load runs per UUID at a time.
     */
    private val pendingLoads = ConcurrentHashMap.newKeySet<UUID>()
    private val sortCache    = ConcurrentHashMap<UUID, Int>()

    /**
     * Any failure to reach LuckPerms counts as absent.
     */
    private fun lp(): LuckPerms? = try { LuckPermsProvider.get() } catch (_: Throwable) { null }

    private fun queryOptions(lp: LuckPerms, player: class_3222): QueryOptions =
        lp.contextManager.getQueryOptions(player)

    /**
     * Takes the FIRST available source among:
     *  1) the highest weight of the inherited groups
     *  2) the user meta "weight"
     * If none present, falls back to 0.
     */
    private fun computeLuckPermsWeight(lp: LuckPerms, player: class_3222, user: User): Int {
        val q = queryOptions(lp, player)

        // Groups without a weight are skipped. Any group weight overrides the meta value: groups
        // 10 and 50 with meta 100 give 50.
        val groupWeight = user.getInheritedGroups(q)
            .mapNotNull { it.weight.takeIf { opt -> opt.isPresent }?.asInt }
            .maxOrNull() // highest weight from the groups wins

        val metaWeight = user.cachedData.getMetaData(q)
            .getMetaValue("weight")?.toIntOrNull()

        return groupWeight ?: metaWeight ?: 0
    }

    /** Invert LuckPerms weight so "bigger weight" sorts FIRST in vanilla team order. */
    private fun sortKey(player: class_3222): Int {
        val uuid = player.method_5667()
        sortCache[uuid]?.let { return it }

        // Not cached, so LuckPerms is checked again on the next call.
        val luckPerms = lp() ?: return MAX_WEIGHT // LuckPerms are missing -> lowest priority
        val user = luckPerms.userManager.getUser(uuid)

        // User not yet available: load it asynchronously and re-apply later
        if (user == null) {
            if (pendingLoads.add(uuid)) {
                // Runs whether or not loading failed. The pending mark is dropped first so a later
                // call can retry, and team work is handed to the server thread.
                luckPerms.userManager.loadUser(uuid).whenComplete { _, _ ->
                    pendingLoads.remove(uuid)
                    val server = player.field_13995
                    val online = server.method_3760().method_14602(uuid) ?: return@whenComplete
                    server.execute {
                        // invalidate cache and reapply
                        sortCache.remove(uuid)
                        applyTeam(online)
                        if (ConfigManager.chatConfig.chatSystems.tab)
                            TabListManager.pushDisplayNameUpdate(online)
                    }
                }
            }
            // The loading value is not cached, so the real key is computed once the user exists.
            return MAX_WEIGHT // LOWEST priority while loading
        }

        // Weight 100 gives key 9899. Weights above 9999 give key 0, and negative weights give
        // 9999.
        val lpWeight = computeLuckPermsWeight(luckPerms, player, user).coerceIn(0, MAX_WEIGHT)
        // Invert: bigger weight -> smaller key -> appears earlier
        val key = (MAX_WEIGHT - lpWeight)
        sortCache[uuid] = key
        return key
    }

    /** Build team name: <PREFIX><04d key><8-hex suffix>. */
    private fun teamNameFor(player: class_3222): String {
        val key = "%04d".format(sortKey(player))
        // Players sharing both the key and these 8 UUID characters end up in the same team.
        val suffix = player.method_5667().toString().substring(0, 8) // short, unique-ish
        return "$TEAM_PREFIX$key$suffix"
    }

    /** Register the player to a team ordered by a lpWeight (highest wins) and update prefix/suffix. */
    fun applyTeam(player: class_3222) {
        val sb = player.field_13995.method_3845()
        val holder = player.method_7334().name

        // clean up old scw_* team of the player if present
        val prev = sb.method_1164(holder)
        if (prev != null) {
            val prevName = prev.method_1197()
            // Only teams named with scw or this prefix are left and removed once empty. Other
            // teams stay untouched.
            if (prevName.startsWith("scw_") || prevName.startsWith("scw") || prevName.startsWith(TEAM_PREFIX)) {
                sb.method_1157(holder, prev)
                sb.method_1153(prevName)?.let { t ->
                    if (t.method_1204().isEmpty()) {
                        sb.method_1191(t)
                    }
                }
            }
        }

        // build/upsert target team
        val teamName = teamNameFor(player)
        // These defaults apply only to a newly created team. An existing team keeps them except
        // for the values set below.
        val team = sb.method_1153(teamName) ?: sb.method_1171(teamName).apply {
            // defaults for a newly created team
            method_1143(false)
            method_1149(class_270.class_272.field_1442)
            method_1133(class_270.class_272.field_1442)
            method_1141(class_124.field_1068)
        }

        val nameTagsEnabled = ConfigManager.chatConfig.chatSystems.nameTags

        if (nameTagsEnabled) {
            // visible prefix/suffix/color from NameTagManager
            team.method_1138(NameTagManager.prefix(player))
            team.method_1139(NameTagManager.suffix(player))
            team.method_1141(NameTagManager.nameColor(player))
            team.method_1149(class_270.class_272.field_1442)
        } else {
            // no rank/nick on the team -> plain name tag
            team.method_1138(class_2561.method_43473())
            team.method_1139(class_2561.method_43473())
            team.method_1141(class_124.field_1068)
            team.method_1149(class_270.class_272.field_1442)
        }

        sb.method_1172(holder, team)
    }

    /** Recompute sorting + reapply for everyone. */
    fun refreshAll(server: MinecraftServer) {
        // Clearing first forces every weight to be re-read from LuckPerms.
        sortCache.clear()
        server.method_3760().method_14571().forEach { applyTeam(it) }
    }
}
