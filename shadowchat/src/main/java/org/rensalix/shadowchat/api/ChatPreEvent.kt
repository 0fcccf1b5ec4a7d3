package org.rensalix.shadowchat.api

import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Mutable context for a chat message flowing through ShadowChat.
 * Set [cancel] = true to stop delivery. Replace [message] or [overrideFormatted]
 * to control rendering. Use [bypassFilters] to skip filters.
 */
data class ChatPreEvent(
    val sender: class_3222,
    var message: String,
    var cancel: Boolean = false,
    var overrideFormatted: class_2561? = null,
    var bypassFilters: Boolean = false
)
