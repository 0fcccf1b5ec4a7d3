/*
 * Holds the default message templates for private messages, say, me, spy and broadcast output.
 * Each template mixes hex color tags with percent-delimited placeholders such as %sender% and
 * %message%; the substitution itself happens elsewhere.
 */
package org.rensalix.shadowchat.config

data class CommandFormats(
    val msgSent:       String = "<#b77df9>You whisper to <#ffe856>%receiver%</#>: <#e0c8fb>%message%</#>",
    val msgReceived:   String = "<#b77df9>%sender%</#> <#b77df9>whispers to you: <#e0c8fb>%message%</#>",
    val say:           String = "<#ffe856>%player%</#> <#2c2c2c>↔ <#eafff7>%message%</#>",
    val me:            String = "<#d7f33b>* %player% %message%</#>",
    val spy:           String = "<#141414>[</#><#26D0FF>Spy</#><#141414>]</#> <#ffba26>%sender%</#> <#AAAAAA>→</#> <#55ffff>%targets%</#>: <#FFFFFF>%message%</#>",
    val broadcast:     String = "<#ffcc00>[Broadcast]</#> <#ffffff>%message%</#>"
)
