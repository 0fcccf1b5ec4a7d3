/*
 * Holds defaults of two offenses per warning and three maximum warnings, plus a kick command
 * template using %player%.
 */
package org.rensalix.shadowchat.config

data class WarningConfig(
    val offensesPerWarning: Int = 2,
    val maxWarnings: Int = 3,
    val punishmentCommand: String = "kick %player% You have used offensive language too many times!"
)
