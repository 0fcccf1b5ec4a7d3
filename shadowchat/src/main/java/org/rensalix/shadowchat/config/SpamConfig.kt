/*
 * Holds defaults of five messages per 3000 ms window and a warning template containing %player%.
 */
package org.rensalix.shadowchat.config

data class SpamConfig(
    val windowMs: Long = 3000,
    val maxMessages: Int = 5,
    val warnMessage: String = "<#ffe033>⚠</#> <#ff7253>Slow down, %player%! You are sending messages too fast.</#>"
)
