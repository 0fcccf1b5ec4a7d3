package org.rensalix.shadowchat.api

import net.minecraft.server.MinecraftServer

/**
 * Entry point to access the public API.
 * Safe to call only after the server has initialized ShadowChat.
 */
object ShadowChat {
    @Volatile
    private var api: ShadowChatAPI? = null

    @Volatile
    private var serverRef: MinecraftServer? = null

    fun initialize(server: MinecraftServer, impl: ShadowChatAPI) {
        api = impl
        serverRef = server
    }

    val isInitialized: Boolean get() = api != null

    /**
     * Stores the server only when none is held yet, so it never replaces the one set by
     * initialize.
     */
    fun setServer(server: MinecraftServer) {
        if (serverRef == null) serverRef = server
    }

    /**
     * Throws IllegalStateException until initialize has run.
     */
    fun get(): ShadowChatAPI =
        api ?: error("[ShadowChat] API not initialized yet. Make sure the server is started and ShadowChat is loaded.")
}
