/*
 * Default prefix settings that PrefixConfigManager serializes both as a new prefixes.json and as
 * the default tree that fills missing keys and decides which keys survive pruning.
 */
package org.rensalix.shadowchat.config

data class PrefixesConfig(
    val enabled: Boolean = true,
    val aliases: List<String> = listOf("prefix", "tag", "tags"),
    val maxActivePrefixes: Int = 3,
    val separator: String = " ",
    val prefixes: List<PrefixDefinition> = listOf(
        PrefixDefinition(
            id = "master",
            display = "<#555555>[</#><#AAAAAA>Master</#><#555555>]</#>",
            description = "Default Master prefix",
            permission = "",
            priority = 100,
            selectable = true,
            exclusiveGroup = "rank",
        ),
        PrefixDefinition(
            id = "elite",
            display = "<gradient:#FFD700:#FF7A00>[Elite]</gradient>",
            description = "Reward for winning an event",
            permission = "",
            priority = 50,
            selectable = true,
            exclusiveGroup = "reward",
        ),
    ),
)
