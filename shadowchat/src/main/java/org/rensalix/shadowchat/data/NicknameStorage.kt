/*
 * Keeps a string-to-string nickname map as pretty-printed JSON under the Fabric config directory.
 * Each save call rewrites the whole file. Load returns an empty map when the file is missing or
 * cannot be parsed, and it prints errors rather than throwing them.
 */
package org.rensalix.shadowchat.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import net.fabricmc.loader.api.FabricLoader

/**
 * Simple JSON persistence for nicknames so they survive server restarts.
 * File: config/shadowchat/data/nicknames.json
 */
object NicknameStorage {
    private val file: File = FabricLoader.getInstance().configDir.resolve("shadowchat/data/nicknames.json").toFile()
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

    fun save(data: Map<String, String>) {
        try {
            // Creates the shadowchat/data folders on first save, because writeText fails when the
            // parent directory is missing.
            file.parentFile?.mkdirs()
            file.writeText(gson.toJson(data))
        } catch (e: Exception) {
            println("[ShadowChat] Failed to save nicknames: ${e.message}")
        }
    }

    fun load(): Map<String, String> {
        if (!file.exists()) return emptyMap()
        return try {
            val type = object : TypeToken<Map<String, String>>() {}.type
            // Gson returns null for an empty file, and the !! turns that into an exception so the
            // catch below returns an empty map.
            gson.fromJson<Map<String, String>>(file.readText(), type)!!
        } catch (e: Exception) {
            println("[ShadowChat] Failed to load nicknames: ${e.message}")
            emptyMap()
        }
    }
}
