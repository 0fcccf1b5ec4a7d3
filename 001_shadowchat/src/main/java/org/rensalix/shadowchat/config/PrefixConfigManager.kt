/*
 * Loads, repairs and saves the prefixes JSON config under the Fabric config directory. load()
 * reads the file as a JSON tree, fills missing keys from a default PrefixesConfig and from a
 * default PrefixDefinition for each object in the "prefixes" array, strips keys those defaults
 * lack, then deserializes and writes the cleaned tree back. Any read, syntax, shape or type
 * failure keeps the previous prefixConfig, leaves the file untouched and clears lastLoadOk. save()
 * checks that flag so a file that failed to load is never replaced by in-memory state.
 */
package org.rensalix.shadowchat.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory
import java.io.File

object PrefixConfigManager {
    private val LOGGER = LoggerFactory.getLogger("ShadowChat/Prefixes")
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    private val configFile = FabricLoader.getInstance()
        .configDir
        .resolve("shadowchat")
        .resolve("prefixes.json")
        .toFile()

    /** When true, keys that are not present in the defaults are removed from the loaded config. */
    private const val PRUNE_UNUSED_KEYS = true

    /** When true, the merged and pruned config is written back to the file after a successful load. */
    private const val WRITE_BACK_MERGED = true

    /**
     * Set by every load() outcome and read by save(); a failed write-back does not clear it.
     */
    @Volatile
    var lastLoadOk: Boolean = true
        private set

    /**
     * Replaced only after a load fully succeeds, so after a failed load it still holds the last
     * good or default value.
     */
    var prefixConfig: PrefixesConfig = PrefixesConfig()

    fun load() {
        if (!configFile.exists()) {
            configFile.parentFile.mkdirs()
            // A missing file is seeded from the current in-memory config, not necessarily from a
            // fresh PrefixesConfig().
            configFile.writeText(gson.toJson(prefixConfig))
            lastLoadOk = true
            LOGGER.info("[SC] Created prefixes config at: ${configFile.absolutePath}")
            return
        }

        val rawText = runCatching { configFile.readText() }
            .getOrElse { t ->
                lastLoadOk = false
                LOGGER.error("[SC] Failed to read prefixes config: ${configFile.absolutePath}", t)
                return
            }

        val parsed = try {
            JsonParser.parseString(rawText)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error(
                "[SC] Invalid JSON syntax in prefixes config. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}",
                t
            )
            return
        }

        if (!parsed.isJsonObject) {
            lastLoadOk = false
            LOGGER.error("[SC] Prefixes config root must be a JSON object: ${configFile.absolutePath}")
            return
        }

        val root = parsed.asJsonObject

        // The default instance's JSON tree defines both which keys are filled in and which keys
        // survive pruning.
        val defaultsTree = gson.toJsonTree(PrefixesConfig()).asJsonObject
        val merged = deepMerge(root, defaultsTree)

        // Fill missing keys of every prefix entry with the entry defaults.
        mergePrefixEntries(merged)

        // Prune the file so it only contains keys from defaults (keeps config clean).
        if (PRUNE_UNUSED_KEYS) deepPrune(merged, defaultsTree)
        // Unlike deepPrune, this runs even when PRUNE_UNUSED_KEYS is false, because deepPrune only
        // recurses into objects and never enters array elements.
        prunePrefixEntries(merged)

        // Deserialization runs on the merged and pruned tree, so values of the wrong type that
        // merging kept can still fail here.
        val loaded = try {
            gson.fromJson(merged, PrefixesConfig::class.java)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error(
                "[SC] Prefixes config has invalid values/types. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}",
                t
            )
            return
        }

        if (loaded == null) {
            lastLoadOk = false
            LOGGER.error("[SC] Prefixes config parsed as null: ${configFile.absolutePath}")
            return
        }

        prefixConfig = loaded
        lastLoadOk = true
        LOGGER.info("[SC] Loaded prefixes config: ${configFile.absolutePath}")

        // The tree is written rather than prefixConfig, so keys the user set are kept in the file
        // exactly as they appeared in the tree.
        if (WRITE_BACK_MERGED) {
            runCatching {
                // Save the cleaned up version (missing keys filled in, unknown keys removed)
                configFile.writeText(gson.toJson(merged))
            }.onFailure { t ->
                LOGGER.error("[SC] Failed to update prefixes config: ${configFile.absolutePath}", t)
            }
        }
    }

    fun save() {
        // This guard stops a save from overwriting a file that could not be parsed.
        if (!lastLoadOk) {
            LOGGER.warn("[SC] Skipping prefixes config save because the last load failed: ${configFile.absolutePath}")
            return
        }
        try {
            configFile.parentFile.mkdirs()
            configFile.writeText(gson.toJson(prefixConfig))
        } catch (t: Throwable) {
            LOGGER.error("[SC] Failed to save prefixes config: ${configFile.absolutePath}", t)
        }
    }

    /**
     * Existing values win and only absent or JSON-null keys get defaults. For example, existing
     * {"a":1,"b":{"x":2}} with defaults {"a":0,"b":{"x":0,"y":5},"c":true} gives
     * {"a":1,"b":{"x":2,"y":5},"c":true}.
     */
    private fun deepMerge(existing: JsonObject, defaults: JsonObject): JsonObject {
        val out = existing.deepCopy().asJsonObject
        for ((key, defVal) in defaults.entrySet()) {
            val curVal = out.get(key)

            if (curVal == null || curVal.isJsonNull) {
                out.add(key, defVal.deepCopy())
                continue
            }

            // When the types differ, such as "b":"text" against a default object, the existing
            // value is kept unchanged.
            if (curVal.isJsonObject && defVal.isJsonObject) {
                out.add(key, deepMerge(curVal.asJsonObject, defVal.asJsonObject))
            }
        }
        return out
    }

    /**
     * Mutates existing in place. Key names are collected into a list before any removal so the
     * entry set is not modified while it is being iterated.
     */
    private fun deepPrune(existing: JsonObject, defaults: JsonObject) {
        // remove unknown keys
        existing.entrySet()
            .map { it.key }
            .filter { !defaults.has(it) }
            .forEach { existing.remove(it) }

        // recurse for nested objects present in defaults
        for ((key, defVal) in defaults.entrySet()) {
            val curVal = existing.get(key) ?: continue
            if (curVal.isJsonObject && defVal.isJsonObject) {
                deepPrune(curVal.asJsonObject, defVal.asJsonObject)
            }
        }
    }

    /**
     * The array is rebuilt instead of edited, because deepMerge returns copies. An entry
     * {"id":"vip"} gains every other PrefixDefinition default, such as "priority":0 and
     * "enabled":true.
     */
    private fun mergePrefixEntries(root: JsonObject) {
        val prefixesElem = root.get("prefixes") ?: return
        if (!prefixesElem.isJsonArray) return

        val entryDefaultsJson = gson.toJsonTree(PrefixDefinition()).asJsonObject

        val out = JsonArray()
        for (el in prefixesElem.asJsonArray) {
            // Entries that are not objects pass through unchanged and are left for deserialization
            // to accept or reject.
            if (!el.isJsonObject) {
                out.add(el)
                continue
            }

            val obj = el.asJsonObject
            val merged = deepMerge(obj, entryDefaultsJson)

            out.add(merged)
        }

        root.add("prefixes", out)
    }

    /**
     * Removes keys from each object entry that PrefixDefinition lacks. For example,
     * {"id":"vip","foo":1} loses "foo".
     */
    private fun prunePrefixEntries(root: JsonObject) {
        val prefixesElem = root.get("prefixes") ?: return
        if (!prefixesElem.isJsonArray) return

        val entryDefaultsJson = gson.toJsonTree(PrefixDefinition()).asJsonObject

        for (el in prefixesElem.asJsonArray) {
            if (!el.isJsonObject) continue
            val obj = el.asJsonObject
            deepPrune(obj, entryDefaultsJson)
        }
    }
}
