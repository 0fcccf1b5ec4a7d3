/*
 * Holds the language-filter texts: a warning to the sender and a punishment broadcast, both using
 * %player%.
 */
package org.rensalix.shadowchat.config

data class BadWordMessages(
    val warningMessage: String = "<#ffe033>⚠</#> <#ff7253>Watch your language, %player%! You received a warning.</#>",
    val punishmentBroadcast: String = "<#ffe033>⚠</#> <#fffacf>%player%</#> <#ff7253>has been punished for offensive language.</#>"
)
