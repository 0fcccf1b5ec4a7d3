/*
 * Holds one chat template for each advancement type plus an on/off switch, and each template
 * carries %player% and %advancement% placeholders.
 */
package org.rensalix.shadowchat.config

data class AdvancementFormats(
    val enabled: Boolean = true,
    val task: String = "&7%player% has made the advancement &a[%advancement%]&7!",
    val goal: String = "&7%player% has reached the goal &e[%advancement%]&7!",
    val challenge: String = "&7%player% has completed the challenge &d[%advancement%]&7!"
)
