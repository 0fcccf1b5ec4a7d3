package org.rensalix.shadowchat.config

/**
 * These defaults are also the template for load. Keys not declared here are pruned from the file,
 * and a missing or null prefixes is replaced by both entries below.
 */
data class PrefixesConfig(
    val enabled: Boolean = true,
    val aliases: List<String> = listOf("prefix", "tag", "tags"),
    val maxActivePrefixes: Int = 3,
    val separator: String = " ",
    val prefixes: List<PrefixDefinition> = listOf(
        PrefixDefinition(
            key = "master",
            format = "<#555555>[</#><#AAAAAA>Master</#><#555555>]</#>",
            reward = "Default Master prefix",
            permission = "",
            priority = 100,
            visible = true,
            selectable = true,
            showInList = true,
            allowDisable = true,
            group = "rank",
        ),
        PrefixDefinition(
            key = "elite",
            format = "<gradient:#FFD700:#FF7A00>[Elite]</gradient>",
            reward = "Reward for winning an event",
            permission = "",
            priority = 50,
            visible = true,
            selectable = true,
            showInList = false,
            allowDisable = false,
            group = "reward",
        ),
    ),
)
