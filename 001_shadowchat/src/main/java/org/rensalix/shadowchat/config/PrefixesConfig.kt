package org.rensalix.shadowchat.config

/**
 * Ships two default prefixes. "master" is not selectable and has priority 100. "elite" has priority
 * 50 and starts with enabled = false. Neither is owned by default, both leave permission empty and
 * equip themselves when granted. Up to three can be active, joined by a space.
 */
data class PrefixesConfig(
    val enabled: Boolean = true,
    val maxActivePrefixes: Int = 3,
    val separator: String = " ",
    val prefixes: List<PrefixDefinition> = listOf(
        PrefixDefinition(
            id                = "master",
            display           = "<#555555>[</#><#AAAAAA>Master</#><#555555>]</#>",
            description       = "Default Master prefix",
            permission        = "",
            priority          = 100,
            autoEquip         = true,
            defaultOwned      = false,
            selectable        = false,
            enabled           = true,
            exclusiveGroup    = "rank"
        ),
        PrefixDefinition(
            id                = "elite",
            display           = "<gradient:#FFD700:#FF7A00>[Elite]</gradient>",
            description       = "Reward for winning an event",
            permission        = "",
            priority          = 50,
            autoEquip         = true,
            defaultOwned      = false,
            selectable        = true,
            enabled           = false,
            exclusiveGroup    = "reward"
        )
    )
)
