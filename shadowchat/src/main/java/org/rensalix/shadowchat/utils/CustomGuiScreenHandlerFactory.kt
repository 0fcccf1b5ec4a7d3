/*
 * Wraps the title, items, size and callbacks in a class_747 whose lambda builds a new
 * CustomGuiScreenHandler each time it runs; create ignores its player argument.
 */
package org.rensalix.shadowchat.utils

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747

class CustomGuiScreenHandlerFactory(
    private val title: class_2561,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val interaction: GuiInteraction
) {
    fun create(player: class_3222): class_747 {
        return class_747(
            { syncId, playerInventory, _ ->
                CustomGuiScreenHandler(
                    syncId,
                    playerInventory!!,
                    guiItems,
                    inventorySize,
                    interaction
                )
            },
            title
        )
    }
}
