/*
 * Bundles a rank's display name, chat format and permission string.
 */
package org.rensalix.shadowchat.config

data class RankFormat(val rankDisplayName: String, val rankChatFormat: String, val rankPermission: String)
