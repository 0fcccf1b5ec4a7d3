package org.rensalix.shadowchat.config

// --- MENTIONS ---
data class MentionFormats(
    val mentionedTitle: String = "<#ffe033>%sender% mentioned you in the message:</#>",
    val mentionedMessage: String = "<#aaaaaa>→ %message%</#>"
)
