/*
 * Callbacks CustomGuiScreenHandler fires for GUI-slot clicks and on close.
 */
package org.rensalix.shadowchat.utils

import net.minecraft.class_3222

interface GuiInteraction {
    fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean)
    fun onGuiClose(player: class_3222)
}
