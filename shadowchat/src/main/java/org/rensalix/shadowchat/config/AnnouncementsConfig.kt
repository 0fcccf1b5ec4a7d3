/*
 * Holds the repeating broadcasts in a MutableList, so entries can be added or removed in place.
 * The defaults give two broadcasts, every 300 and 600 seconds, with lines written in <#hex>…</#>
 * colour tags.
 */
package org.rensalix.shadowchat.config

data class AnnouncementsConfig(
    val announcements: MutableList<Announcement> = mutableListOf(
        Announcement(
            id = "welcome",
            intervalSeconds = 300,
            lines = listOf(
                "<#55ffff>[ShadowChat]</#> <#aaaaaa>Welcome to the server!</#>",
                "<#aaaaaa>Use </#><#ffe856>/rules</#><#aaaaaa> and </#><#ffe856>/discord</#><#aaaaaa>.</#>"
            )
        ),
        Announcement(
            id = "tips",
            intervalSeconds = 600,
            lines = listOf(
                "<#55ffff>Advice:</#> <#aaaaaa>You can open the menu with </#><#ffe856>M</#><#aaaaaa>.</#>"
            )
        )
    )
)
