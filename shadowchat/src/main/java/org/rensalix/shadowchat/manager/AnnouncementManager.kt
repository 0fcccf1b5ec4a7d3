/*
 * Loads timed chat announcements from announcements.json and broadcasts each enabled one on its
 * own fixed period. A single daemon scheduler thread only fires the timers. Each firing is handed
 * to server.execute, so lines are built and sent on the server thread. The futures are kept in
 * tasks by announcement id. Server start and config reload call cancelAll before scheduling again,
 * and server stopping cancels them all. Scheduling only happens while the announcements chat
 * system is enabled in the main config.
 */
package org.rensalix.shadowchat.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.server.MinecraftServer
import org.rensalix.shadowchat.config.Announcement
import org.rensalix.shadowchat.config.AnnouncementsConfig
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.utils.CustomColorParser
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.writeText
import kotlin.math.max

object AnnouncementManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val file = FabricLoader.getInstance().configDir.resolve("shadowchat").resolve("announcements.json")

    /**
     * cfg is replaced by load and read by scheduleAll, which can run from different threads
     * through lifecycle events and reloads.
     */
    @Volatile
    var cfg: AnnouncementsConfig = AnnouncementsConfig()
        private set

    private val exec = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "ShadowChat-Announcements").apply { isDaemon = true }
    }
    private val tasks = ConcurrentHashMap<String, ScheduledFuture<*>>()

    fun init() {
        load()
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            cancelAll()
            if (ConfigManager.chatConfig.chatSystems.announcements) {
                scheduleAll(server)
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.register {
            cancelAll()
        }
    }

    fun load() {
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.parent)
                cfg = AnnouncementsConfig()
                save()
            } else {
                val type = object : TypeToken<AnnouncementsConfig>() {}.type
                // If the file holds no JSON value, Gson yields null, and the defaults are used
                // instead.
                cfg = gson.fromJson(Files.readString(file), type) ?: AnnouncementsConfig()
            }
        } catch (_: Exception) {
            // Any read or parse failure leaves the defaults in memory and does not overwrite the
            // file on disk.
            cfg = AnnouncementsConfig()
        }
    }

    fun save() {
        try {
            Files.createDirectories(file.parent)
            file.writeText(gson.toJson(cfg))
        } catch (_: Exception) {}
    }

    fun onConfigReload(server: MinecraftServer) {
        val systems = ConfigManager.chatConfig.chatSystems
        // Timers are cancelled before the config is reloaded. Each timer captured its own
        // Announcement object, so it would keep sending old lines until cancelled.
        cancelAll()
        load()

        if (systems.announcements) {
            scheduleAll(server)
        }
    }

    fun scheduleAll(server: MinecraftServer) {
        cfg.announcements.filter { it.enabled && it.lines.isNotEmpty() }.forEach { ann ->
            schedule(server, ann)
        }
    }

    private fun schedule(server: MinecraftServer, ann: Announcement) {
        // Intervals of zero or below are raised to 1 second, because scheduleAtFixedRate rejects a
        // non-positive period. For example, intervalSeconds = 0 gives a first send after 1 s and
        // then one every second.
        val period = max(1L, ann.intervalSeconds.toLong())
        val task = exec.scheduleAtFixedRate(
            { server.execute { sendAnnouncement(server, ann) } },
            period, period, TimeUnit.SECONDS
        )
        tasks[ann.id] = task
    }

    fun cancelAll() {
        // cancel(false) does not interrupt a firing already in progress. That firing only posts
        // work to the server thread.
        tasks.values.forEach { it.cancel(false) }
        tasks.clear()
    }

    private fun sendAnnouncement(server: MinecraftServer, ann: Announcement) {
        // Blank lines are dropped here, so an announcement whose lines are all blank sends
        // nothing, even though scheduleAll scheduled it.
        val lines = ann.lines.filter { !it.isBlank() }
        if (lines.isEmpty()) return

        val players = server.method_3760().method_14571()
        for (p in players) {
            // Formatting runs again for each recipient, so placeholders resolve against that
            // player's context.
            val ctx = PlaceholderContext.of(p)
            for (raw in lines) {
                val formatted = CustomColorParser.processAllFormats(raw)
                val parsed = Placeholders.parseText(formatted, ctx)
                p.method_7353(parsed, false)
            }
        }
    }
}
