package org.rensalix.shadowchat.utils

import net.minecraft.class_1799

/**
 * Represents an item in a GUI along with its slot and optional ID.
 */
data class GuiItem(
    val itemStack: class_1799,
    val slot: Int,
    val id: String? = null
)
