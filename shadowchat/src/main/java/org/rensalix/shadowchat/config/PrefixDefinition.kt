package org.rensalix.shadowchat.config

/**
 * A single prefix entry of the prefixes config.
 *
 * Files:
 * - config/shadowchat/prefixes.json
 */

data class PrefixDefinition(
    val id: String = "",
    val display: String = "",
    val description: String = "",
    val permission: String = "",
    val priority: Int = 0,
    val enabled: Boolean = true,
    val selectable: Boolean = true,
    val defaultOwned: Boolean = false,
    val autoEquip: Boolean = false,
    val exclusiveGroup: String = ""
)
