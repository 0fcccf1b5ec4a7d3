package org.rensalix.shadowchat.config

/**
 * With no arguments, both flags are true, so death messages stay on with the vanilla fallback.
 */
data class DeathMessageConfig(
    val enabled: Boolean = true,
    /**
     * If true, use Minecraft's default death message when the configured message is blank (e.g., '').
     * If false and the message is blank, no message will be sent.
     */
    val useVanillaIfBlank: Boolean = true
)
