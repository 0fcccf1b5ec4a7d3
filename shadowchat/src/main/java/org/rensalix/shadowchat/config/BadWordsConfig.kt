/*
 * Holds the language-filter settings: the blocked-word list, the censorWord text, the
 * WarningConfig rules and the BadWordMessages texts, with an enabled switch.
 */
package org.rensalix.shadowchat.config

data class BadWordsConfig(
    val enabled: Boolean = true,
    val censorWord: String = "*****",
    val badWords: List<String> = listOf("noob", "suka", "nigga", "sex", "nigger", "retard"),
    val warnings: WarningConfig = WarningConfig(),
    val messages: BadWordMessages = BadWordMessages()
)
