/*
 * Holds command-logging settings: console logging is off by default, arguments are logged, and
 * four commands are listed as ignored.
 */
package org.rensalix.shadowchat.config

data class CommandLogConfig(
    val logConsoleCommands: Boolean = false,
    val logArguments: Boolean = true,
    val ignoredCommands: List<String> = listOf("warp", "tpa", "home", "balance")
)
