package org.rensalix.shadowchat.api

import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Post-send chat event with the sender and the formatted message.
 */
data class ChatPostEvent(
    val sender: class_3222,
    val formatted: class_2561
)
