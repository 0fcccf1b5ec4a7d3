/*
 * Immutable name tag settings holding the prefix, name colour code and suffix as strings.
 */
package org.rensalix.shadowchat.config

data class NameTagConfig(
    val prefix: String = "%luckperms:prefix% ",
    val nameColor: String = "&f",
    val suffix: String = ""
)
