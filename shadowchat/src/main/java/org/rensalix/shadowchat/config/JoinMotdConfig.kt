/*
 * Immutable join message-of-the-day settings: an on/off switch, an ordering flag, the text lines
 * with colour tags and placeholders, and a tick delay that defaults to 10.
 */
package org.rensalix.shadowchat.config

data class JoinMotdConfig(
    val enabled: Boolean = true,
    val sendBeforeJoinMessage: Boolean = true,
    val lines: List<String> = listOf(
        "<#3D3D3D>--------------------------------</#>",
        "<#55ffff>Welcome, %player:name%!</#>",
        "<#aaaaaa>Use </#><#ffe856>/rules</#><#aaaaaa> and </#><#ffe856>/discord</#><#aaaaaa>.</#>",
        "<#3D3D3D>--------------------------------</#>"
    ),
    val sendAfterTicks: Int = 10
)
