/*
 * Keeps ChatConfig in sync with config/shadowchat/chat_config.json. On the first run, load writes
 * the in-memory config to a new file. After that, it reads and parses the file, migrates a legacy
 * key, fills missing keys from ChatConfig() defaults and prunes unknown ones, then deserializes
 * and writes the merged JSON back. Any read, parse or type failure leaves chatConfig unchanged and
 * clears lastLoadOk. save checks that flag so a broken file is never overwritten.
 */
package org.rensalix.shadowchat.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

object ConfigManager {
    private val LOGGER: Logger = LoggerFactory.getLogger("ShadowChat/Config")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val configFile: File = FabricLoader.getInstance().configDir.resolve("shadowchat").resolve("chat_config.json").toFile()

    private const val PRUNE_UNUSED_KEYS = true
    private const val WRITE_BACK_MERGED = true

    /**
     * Volatile so that a thread calling save sees the result of a load done on another thread.
     */
    @Volatile
    var lastLoadOk: Boolean = true
        private set

    /**
     * These two rank formats are written out only when no file exists yet; the merge defaults come
     * from a fresh ChatConfig() instead.
     */
    var chatConfig: ChatConfig = ChatConfig(
        rankFormats = listOf(
            RankFormat("%player:name%", "<#ff5555>%luckperms:prefix%</#> ${'$'}{display_name} <#aaaaaa>➤</#> ${'$'}{message}", "shadowchat.rank.admin"),
            RankFormat("%player:name%", "<#55ffff>%luckperms:prefix%</#> ${'$'}{display_name} <#aaaaaa>➤</#> ${'$'}{message}", "shadowchat.rank.default")
        )
    )

    fun load() {
        // This first-run branch writes chatConfig as it is, with no merge or prune.
        if (!configFile.exists()) {
            configFile.parentFile.mkdirs()
            configFile.writeText(gson.toJson(chatConfig))
            lastLoadOk = true
            LOGGER.info("[SC] Created default config at: ${configFile.absolutePath}")
            return
        }

        val raw = runCatching { configFile.readText() }.getOrElse { t ->
            lastLoadOk = false
            LOGGER.error("[SC] Failed to read config file: ${configFile.absolutePath}", t)
            return
        }

        val parsed = try {
            JsonParser.parseString(raw)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error("[SC] Invalid JSON syntax in config. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}", t)
            return
        }

        if (!parsed.isJsonObject) {
            lastLoadOk = false
            LOGGER.error("[SC] Config root must be a JSON object. File: ${configFile.absolutePath}")
            return
        }

        val existingObj = parsed.asJsonObject
        // Migration edits existingObj before the merge, and the merge never replaces a non-null
        // value, so the moved value survives. If root commandLogs is not a default key, the prune
        // step then drops it.
        migrateLegacyConfig(existingObj)

        // Gson leaves null fields out here, so only the non-null defaults count as known keys.
        val defaultsObj = gson.toJsonTree(ChatConfig()).asJsonObject
        val merged = deepMerge(existingObj, defaultsObj)

        // optional: remove unknown keys not present in defaults (prevents drift / schema pollution)
        if (PRUNE_UNUSED_KEYS) {
            deepPrune(merged, defaultsObj)
        }

        val loaded = try {
            gson.fromJson<ChatConfig>(merged, object : TypeToken<ChatConfig>() {}.type)
        } catch (t: Throwable) {
            lastLoadOk = false
            LOGGER.error("[SC] Config has invalid structure/types. Keeping previous config and NOT overwriting file: ${configFile.absolutePath}", t)
            return
        }

        if (loaded == null) {
            lastLoadOk = false
            LOGGER.error("[SC] Config parsed as null (keeping previous). File: ${configFile.absolutePath}")
            return
        }

        // This is the only place after startup where chatConfig gets replaced.
        chatConfig = loaded
        lastLoadOk = true
        LOGGER.info("[SC] Loaded config: ${configFile.absolutePath}")

        // If the write-back fails, the error is only logged; lastLoadOk stays true because the
        // in-memory config did load.
        if (WRITE_BACK_MERGED) {
            try {
                // Write merged JSON (includes newly added defaults).
                configFile.writeText(gson.toJson(merged))
            } catch (t: Throwable) {
                LOGGER.error("[SC] Failed to write merged config back to disk: ${configFile.absolutePath}", t)
            }
        }
    }

    fun save() {
        if (!lastLoadOk) {
            LOGGER.warn("[SC] Skipping config save because last load failed (prevents overwriting a broken JSON). File: ${configFile.absolutePath}")
            return
        }
        try {
            configFile.parentFile.mkdirs()
            // The file gets the in-memory chatConfig, so any key that only the merged tree held is
            // lost.
            configFile.writeText(gson.toJson(chatConfig))
        } catch (t: Throwable) {
            LOGGER.error("[SC] Failed to save config: ${configFile.absolutePath}", t)
        }
    }

    // existing ∪ defaults, recursively
    private fun deepMerge(existing: JsonObject, defaults: JsonObject): JsonObject {
        // Copies existing so the caller's tree is left untouched. For example, existing
        // {"a":1,"b":{"x":true}} with defaults {"a":2,"b":{"y":3},"c":4} gives
        // {"a":1,"b":{"x":true,"y":3},"c":4}.
        val out = existing.deepCopy()

        for ((key, defVal) in defaults.entrySet()) {
            val curVal = out.get(key)
            // An explicit JSON null is treated the same as a missing key and takes the default.
            if (curVal == null || curVal.isJsonNull) {
                out.add(key, defVal.deepCopy())
                continue
            }

            if (curVal.isJsonObject && defVal.isJsonObject) {
                out.add(key, deepMerge(curVal.asJsonObject, defVal.asJsonObject))
            }
            // a value of another type stays as it is
        }
        return out
    }

    // removes the keys of obj that defaults lacks (recursively); the other keys stay
    private fun deepPrune(obj: JsonObject, defaults: JsonObject) {
        // The keys are collected into a list first, so the object is not modified while its
        // entrySet is being iterated.
        val keysToRemove = obj.entrySet().map { it.key }.filter { it !in defaults.keySet() }
        for (k in keysToRemove) obj.remove(k)

        for ((key, defVal) in defaults.entrySet()) {
            val curVal = obj.get(key) ?: continue
            // Only nested objects are pruned; arrays and their elements are kept whole.
            if (curVal.isJsonObject && defVal.isJsonObject) {
                deepPrune(curVal.asJsonObject, defVal.asJsonObject)
            }
        }
    }

    // moves commandLogs.enabled to chatSystems.commandLogs
    private fun migrateLegacyConfig(root: JsonObject) {
        // If commandLogs is missing or is not an object, nothing needs migrating.
        val legacyCommandLogs = root.get("commandLogs")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val enabled = legacyCommandLogs.get("enabled") ?: return
        // Only a boolean migrates; a value such as "enabled": "yes" is ignored.
        if (!enabled.isJsonPrimitive || !enabled.asJsonPrimitive.isBoolean) return

        // If chatSystems exists but is not an object, root.add replaces it with a new empty
        // object.
        val chatSystems = root.get("chatSystems")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: JsonObject().also { root.add("chatSystems", it) }

        // A value already present under chatSystems.commandLogs takes precedence over the legacy
        // one.
        if (!chatSystems.has("commandLogs")) {
            chatSystems.add("commandLogs", enabled.deepCopy())
        }
    }
}
