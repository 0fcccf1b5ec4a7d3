/*
 * Loads and saves a JSON prefix settings file in the Fabric config directory and keeps the result
 * in prefixConfig. When the file is missing, load writes the current settings to it. Otherwise
 * load parses the file, fills absent or null keys from a default PrefixesConfig (and each prefixes
 * entry from a default PrefixDefinition), drops keys the defaults lack, binds the tree and writes
 * it back. A read, syntax, root-type or binding failure leaves prefixConfig and the file unchanged
 * and sets lastLoadOk to false. save then refuses to write until a later load succeeds.
 */
package org.rensalix.shadowchat.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object PrefixConfigManager {
    private val LOGGER: Logger = LoggerFactory.getLogger("ShadowChat/Prefixes")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    private val configFile: File = FabricLoader.getInstance()
        .configDir
        .resolve("shadowchat")
        .resolve("prefixes.json")
        .toFile()

    /**
     * Only a successful load replaces this, so after a failed load callers still see the previous
     * settings.
     */
    var prefixConfig: PrefixesConfig = PrefixesConfig()

    /**
     * Volatile, so a value written by load on one thread is visible to save on another.
     */
    @Volatile
    var lastLoadOk: Boolean = true
        private set

    fun load() {
        if (!configFile.exists()) {
            configFile.parentFile.mkdirs()
            configFile.writeText(gson.toJson(prefixConfig))
            lastLoadOk = true
            LOGGER.info("[SC] Created prefixes config at: ${configFile.absolutePath}")
            return
        }

        val raw = try {
            configFile.readText()
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error("[SC] Failed to read prefixes config: ${configFile.absolutePath}", t)
            return
        }

        val existingElement = try {
            JsonParser.parseString(raw)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error(
                "[SC] Invalid JSON syntax in prefixes config. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}",
                t,
            )
            return
        }

        if (!existingElement.isJsonObject) {
            lastLoadOk = false
            LOGGER.error("[SC] Prefixes config root must be a JSON object: ${configFile.absolutePath}")
            return
        }

        val existingObj = existingElement.asJsonObject
        // Defaults are serialized with the same Gson instance, so their key names match what
        // fromJson expects.
        val defaultObj = gson.toJsonTree(PrefixesConfig()).asJsonObject
        // deepMerge does not enter arrays, so prefix entries get their own pass, run after the
        // top-level merge so a default list copied in is covered too.
        val merged = deepMerge(existingObj, defaultObj)
        mergePrefixEntries(merged)
        // Pruning runs after merging, so it removes only keys unknown to the defaults and never a
        // key that was just filled.
        deepPrune(merged, defaultObj)
        prunePrefixEntries(merged)

        val parsed: PrefixesConfig? = try {
            // Throws when a value has the wrong type, for example "maxActivePrefixes": "three".
            gson.fromJson(merged, PrefixesConfig::class.java)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error(
                "[SC] Prefixes config has invalid values/types. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}",
                t,
            )
            return
        }

        if (parsed == null) {
            lastLoadOk = false
            LOGGER.error("[SC] Prefixes config parsed as null: ${configFile.absolutePath}")
            return
        }

        prefixConfig = parsed
        lastLoadOk = true
        LOGGER.info("[SC] Loaded prefixes config: ${configFile.absolutePath}")

        // The merged tree is written rather than parsed, so the file gains filled defaults and
        // loses pruned keys; a failure here keeps lastLoadOk true.
        if (WRITE_BACK_MERGED) {
            try {
                configFile.writeText(gson.toJson(merged))
            } catch (t: Throwable) {
                LOGGER.error("[SC] Failed to update prefixes config: ${configFile.absolutePath}", t)
            }
        }
    }

    fun save() {
        // Prevents a broken file that is still being edited from being overwritten with the
        // in-memory settings.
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

    // Fills missing or null keys from the defaults, recursing into nested objects.
    private fun deepMerge(existing: JsonObject, defaults: JsonObject): JsonObject {
        // A present value of a different type than its default is kept, and arrays are never
        // combined; for example existing {"a":null,"b":{"x":1}} with defaults
        // {"a":true,"b":{"x":2,"y":3}} gives {"a":true,"b":{"x":1,"y":3}}.
        val merged = existing.deepCopy().asJsonObject
        for ((key, defaultValue) in defaults.entrySet()) {
            val existingValue = merged.get(key)
            if (existingValue == null || existingValue.isJsonNull) {
                merged.add(key, defaultValue.deepCopy())
                continue
            }
            if (existingValue.isJsonObject && defaultValue.isJsonObject) {
                merged.add(key, deepMerge(existingValue.asJsonObject, defaultValue.asJsonObject))
            }
        }
        return merged
    }

    private fun deepPrune(existing: JsonObject, defaults: JsonObject) {
        if (PRUNE_UNUSED_KEYS) {
            // Key names are collected into a list before any removal, so the entry set is not
            // modified while it is being iterated.
            existing.entrySet()
                .map { it.key }
                .filterNot { defaults.has(it) }
                .forEach { existing.remove(it) }
        }

        for ((key, defaultValue) in defaults.entrySet()) {
            // Recursion goes only into objects present on both sides, and arrays are left as they
            // are.
            val existingValue = existing.get(key) ?: continue
            if (existingValue.isJsonObject && defaultValue.isJsonObject) {
                deepPrune(existingValue.asJsonObject, defaultValue.asJsonObject)
            }
        }
    }

    private fun mergePrefixEntries(root: JsonObject) {
        val prefixesElement = root.get("prefixes") ?: return
        if (!prefixesElement.isJsonArray) return

        val defaultPrefixEntry = gson.toJsonTree(PrefixDefinition()).asJsonObject
        val merged = JsonArray()
        // Object entries are merged, for example {"id":"vip"} gains the remaining PrefixDefinition
        // defaults; other entries are kept unchanged and are left for fromJson to bind or reject.
        for (entry in prefixesElement.asJsonArray) {
            if (entry.isJsonObject) {
                merged.add(deepMerge(entry.asJsonObject, defaultPrefixEntry))
            } else {
                merged.add(entry)
            }
        }
        root.add("prefixes", merged)
    }

    private fun prunePrefixEntries(root: JsonObject) {
        if (!PRUNE_UNUSED_KEYS) return
        val prefixesElement = root.get("prefixes") ?: return
        if (!prefixesElement.isJsonArray) return
        val defaultPrefixEntry = gson.toJsonTree(PrefixDefinition()).asJsonObject
        for (entry in prefixesElement.asJsonArray) {
            if (entry.isJsonObject) {
                deepPrune(entry.asJsonObject, defaultPrefixEntry)
            }
        }
    }

    private const val WRITE_BACK_MERGED = true
    private const val PRUNE_UNUSED_KEYS = true
}
