/*
 * Defines one repeating broadcast: its lines, its interval in seconds and an on/off switch.
 */
package org.rensalix.shadowchat.config

data class Announcement(
    val id: String = "",
    val enabled: Boolean = true,
    val intervalSeconds: Int = 300,
    val lines: List<String> = emptyList()
)
