package org.rensalix.shadowchat.config

/**
 * Ships two default prefixes. "master" is hidden and has priority 100. "elite" has priority 50 and
 * starts with enabled = false. Both require a permission and leave bindToPermission empty. Up to
 * three can be active, joined by a space.
 */
data class PrefixesConfig(
    val enabled: Boolean = true,
    val maxActivePrefixes: Int = 3,
    val separator: String = " ",
    val prefixes: List<PrefixDefinition> = listOf(
        PrefixDefinition(
            id                = "master",
            format            = "<#555555>[</#><#AAAAAA>Master</#><#555555>]</#>",
            description       = "Default Master prefix",
            bindToPermission  = "",
            priority          = 100,
            defaultActive     = true,
            requiresPermission = true,
            hidden            = true,
            enabled           = true,
            source            = "rank"
        ),
        PrefixDefinition(
            id                = "elite",
            format            = "<gradient:#FFD700:#FF7A00>[Elite]</gradient>",
            description       = "Reward for winning an event",
            bindToPermission  = "",
            priority          = 50,
            defaultActive     = true,
            requiresPermission = true,
            hidden            = false,
            enabled           = false,
            source            = "reward"
        )
    )
)
