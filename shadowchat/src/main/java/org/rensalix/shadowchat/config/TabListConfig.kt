/*
 * Holds default header and footer lines and a per-player format; the escaped dollar makes Kotlin
 * keep ${displayname} as literal text, not string interpolation.
 */
package org.rensalix.shadowchat.config

data class TabListConfig(
    val header: List<String> = listOf(
        "<#55ffff>ShadowChat</#>",
        "<#aaaaaa>Enjoy your stay!</#>"
    ),
    val footer: List<String> = listOf(
        "<#aaaaaa>Online: %server:online% / %server:max_players%</#>"
    ),
    val playerFormat: String = "%luckperms:prefix% \${displayname}"
)
