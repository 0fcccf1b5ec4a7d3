/*
 * Tracks, per viewer UUID, which player UUIDs are ignored and their last known names, cached in
 * memory and stored as one JSON file per viewer. Each accessor loads state lazily via
 * computeIfAbsent, so only the first call for a viewer reads the file. Changes stay in memory
 * until save or saveAsync writes them, and unload drops the entry without writing.
 */
package org.rensalix.shadowchat.manager

import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.server.MinecraftServer
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.LoggerFactory

object IgnoreManager {
    private val LOGGER = LoggerFactory.getLogger("ShadowChat/Ignore")
    // viewer UUID -> ignored target UUIDs + last known names
    private val cache = ConcurrentHashMap<UUID, IgnoreState>()
    private val gson = GsonBuilder().setPrettyPrinting().create()

    // A state whose file could not be read is never saved, so that file is not lost.
    private data class IgnoreState(
        val ignored: MutableSet<UUID> = ConcurrentHashMap.newKeySet(),
        val lastKnownNames: MutableMap<UUID, String> = ConcurrentHashMap(),
        val loadFailed: Boolean = false
    )

    /**
     * On-disk JSON shape: an ignored array of objects, each holding a uuid string and an optional
     * lastKnownName.
     */
    private data class IgnoreFile(
        val ignored: List<IgnoreEntry> = emptyList()
    )

    private data class IgnoreEntry(
        val uuid: String,
        val lastKnownName: String? = null
    )

    /**
     * Resolves to <config dir>/shadowchat/data/player/ignore/<viewer>.json.
     */
    private fun fileFor(viewer: UUID): Path =
        FabricLoader.getInstance().configDir
            .resolve("shadowchat")
            .resolve("data")
            .resolve("player")
            .resolve("ignore")
            .resolve("$viewer.json")

    /**
     * Reads the file only when the viewer has no cached entry.
     */
    fun ensureLoaded(viewer: UUID) {
        cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
    }

    fun unload(viewer: UUID) {
        cache.remove(viewer)
    }

    fun isIgnoring(viewer: UUID, target: UUID): Boolean {
        val st = cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
        return target in st.ignored
    }

    fun getIgnored(viewer: UUID): Set<UUID> {
        val st = cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
        // Returns a copy, so later toggles do not change the caller's set.
        return st.ignored.toSet()
    }

    fun getLastKnownName(viewer: UUID, target: UUID): String? {
        val st = cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
        return st.lastKnownNames[target]
    }

    /** Toggle ignore; returns updated state (true if now ignoring). */
    fun toggleIgnore(viewer: UUID, target: UUID, targetName: String? = null): Boolean {
        val st = cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
        // Example: the first call for a new target adds it, stores a non-blank name and returns
        // true. A second call removes both and returns false. Nothing is written to disk here.
        val nowIgnored = if (target in st.ignored) {
            st.ignored.remove(target)
            st.lastKnownNames.remove(target)
            false
        } else {
            st.ignored.add(target)
            if (!targetName.isNullOrBlank()) st.lastKnownNames[target] = targetName
            true
        }
        return nowIgnored
    }

    fun clear(viewer: UUID) {
        val st = cache.computeIfAbsent(viewer) { loadFromDisk(viewer) }
        st.ignored.clear()
        st.lastKnownNames.clear()
    }

    fun save(viewer: UUID) {
        // Does nothing if the viewer is not cached or its load failed.
        val st = cache[viewer]?.takeUnless { it.loadFailed } ?: return
        // Sorts by name, with unnamed entries first as empty strings, and breaks ties by UUID
        // text, so the output order is stable.
        val entries = st.ignored.map { uuid ->
            IgnoreEntry(
                uuid = uuid.toString(),
                lastKnownName = st.lastKnownNames[uuid]
            )
        }.sortedWith(compareBy({ it.lastKnownName ?: "" }, { it.uuid }))

        val out = IgnoreFile(ignored = entries)

        val file = fileFor(viewer)
        // Write errors are logged; the in-memory state keeps the change either way.
        runCatching {
            file.parent?.let { Files.createDirectories(it) }
            Files.writeString(file, gson.toJson(out))
        }.onFailure { LOGGER.error("[SC] Failed to save ignore list: $file", it) }
    }

    fun saveAsync(server: MinecraftServer, viewer: UUID) {
        // Queues save on the server's executor instead of running it in place.
        server.execute { save(viewer) }
    }

    private fun loadFromDisk(viewer: UUID): IgnoreState {
        val file = fileFor(viewer)
        return runCatching {
            file.parent?.let { Files.createDirectories(it) }
            // A missing file is not an error and yields an empty state.
            if (!Files.exists(file)) return IgnoreState()
            val json = Files.readString(file)
            val parsed = gson.fromJson(json, IgnoreFile::class.java) ?: IgnoreFile()
            val st = IgnoreState()

            for (e in parsed.ignored) {
                // Entries with malformed UUIDs are skipped and vanish from the file on the next
                // save.
                val uuid = runCatching { UUID.fromString(e.uuid) }.getOrNull() ?: continue
                st.ignored.add(uuid)
                if (!e.lastKnownName.isNullOrBlank()) st.lastKnownNames[uuid] = e.lastKnownName
            }
            st
        }.getOrElse {
            // Any error, including directory creation, caches this flagged empty state until
            // unload, so isIgnoring returns false for every target in the meantime.
            LOGGER.error("[SC] Failed to read ignore list. Keeping the file and NOT saving over it: $file", it)
            IgnoreState(loadFailed = true)
        }
    }
}
