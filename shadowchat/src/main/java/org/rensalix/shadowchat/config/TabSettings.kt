package org.rensalix.shadowchat.config

/**
 * The default of 100 ticks means a refresh every 5 seconds.
 */
data class TabSettings(
    /** Auto-refresh interval, in server ticks (20 ticks = 1 second). */
    val autoRefreshTicks: Int = 100
)
