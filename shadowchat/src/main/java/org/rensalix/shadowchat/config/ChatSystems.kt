package org.rensalix.shadowchat.config

/**
 * Per-system enable/disable toggles for toggleable plugin features.
 * All features default to enabled (true).
 */
data class ChatSystems(
    val announcements: Boolean = true,
    val logMessages: Boolean = true,
    val commandLogs: Boolean = true,
    val rankFormat: Boolean = true,
    val spam: Boolean = true,
    val tab: Boolean = true,
    val nameTags: Boolean = true,
)
