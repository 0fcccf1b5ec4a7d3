/*
 * On every server tick end, checks the tab setting and whether luckperms is loaded, and at each
 * refresh interval refreshes weights and then the tab list.
 */
package org.rensalix.shadowchat.utils

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.api.FabricLoader
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.manager.WeightManager

object TabAutoRefresher {
    private fun isLuckPermsPresent(): Boolean =
        FabricLoader.getInstance().isModLoaded("luckperms")

    private fun refreshTicksSafe(): Int {
        val raw = ConfigManager.chatConfig.tabSettings.autoRefreshTicks
        // A setting of zero or below becomes 1, so the refresh runs every tick and the modulo
        // never divides by zero.
        return if (raw <= 0) 1 else raw
    }

    fun init() {
        ServerTickEvents.END_SERVER_TICK.register(ServerTickEvents.EndTick { server ->
            if (!ConfigManager.chatConfig.chatSystems.tab) return@EndTick
            if (!isLuckPermsPresent()) return@EndTick

            val interval = refreshTicksSafe()
            // With interval 20 the refresh runs at counts 20, 40 and 60.
            if (server.method_3780() % interval != 0) return@EndTick

            WeightManager.refreshAll(server)
            TabListManager.refreshAll(server)
        })
    }
}
