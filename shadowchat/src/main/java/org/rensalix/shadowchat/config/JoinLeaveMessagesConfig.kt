/*
 * Immutable settings holding two flags for join and leave messages, both defaulting to true.
 */
package org.rensalix.shadowchat.config

data class JoinLeaveMessagesConfig(
    val enabled: Boolean = true,
    val useVanillaIfBlank: Boolean = true
)
