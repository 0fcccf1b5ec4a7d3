/*
 * Tests a CustomGuiScreenHandler opened for a player through its factory. The test clicks and
 * quick-moves through the handler and checks its slots, the player's inventory and the calls made
 * on GuiInteraction.
 */
package org.rensalix.shadowchat

import net.minecraft.class_1713
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.shadowchat.utils.CustomGuiScreenHandler
import org.rensalix.shadowchat.utils.CustomGuiScreenHandlerFactory
import org.rensalix.shadowchat.utils.GuiInteraction
import org.rensalix.shadowchat.utils.GuiItem

/** The chest GUI. */
class GuiJobTest {
    @Test
    fun `the chest gui shows its items, reports clicks, moves its stacks out and reports closing`() {
        val player = Rules.join("Gui1")
        val events = mutableListOf<String>()
        val interaction = object : GuiInteraction {
            override fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean) { events += "click $slot $rightClick" }
            override fun onGuiClose(player: class_3222) { events += "close" }
        }
        val items = listOf(GuiItem(class_1799("diamond", 3), 4), GuiItem(class_1799("stone", 64), 40))
        player.method_17355(CustomGuiScreenHandlerFactory(class_2561.method_43470("Shop"), items, 18, interaction).create(player))
        val handler = player.field_7512 as CustomGuiScreenHandler
        // 18 chest slots give the 9x2 type. The player's 36 inventory slots follow the chest slots
        // in the handler.
        assertEquals("generic_9x2", handler.getType().toString())
        assertEquals(18 + 36, handler.field_7761.size)
        assertEquals("3 diamond", handler.field_7761[4].method_7677().toString())
        assertTrue(handler.field_7761[17].method_7677().method_7960())

        // Button 1 on slot 4 is reported as a right click, but the diamonds stay put.
        handler.method_7593(4, 1, class_1713.PICKUP, player)
        assertEquals("3 diamond", handler.field_7761[4].method_7677().toString())
        // A direct quick move empties slot 4 into the player's inventory, where the stack lands at
        // index 8.
        handler.method_7601(player, 4)
        assertTrue(handler.field_7761[4].method_7677().method_7960())
        assertEquals("3 diamond", player.method_31548().method_5438(8).toString())
        player.method_31548().method_5447(0, class_1799("stone", 10))
        // Handler slot 18+27 is inventory index 0. A shift-click there keeps the stone with the
        // player and puts nothing in chest slot 0.
        handler.method_7593(18 + 27, 0, class_1713.QUICK_MOVE, player)
        assertEquals("10 stone", player.method_31548().method_5438(0).toString())
        assertTrue(handler.field_7761[0].method_7677().method_7960())
        handler.method_7595(player)
        // Only the slot-4 click was reported. The quick moves report nothing.
        assertEquals(listOf("click 4 true", "close"), events)

        // A new screen shows the items again, and a double-click in the player range leaves them in place.
        player.method_17355(CustomGuiScreenHandlerFactory(class_2561.method_43470("Shop"), items, 18, interaction).create(player))
        val again = player.field_7512 as CustomGuiScreenHandler
        assertEquals("3 diamond", again.field_7761[4].method_7677().toString())
        // 18+27+8 is inventory index 8, which holds the diamonds. Picking them up, double-clicking
        // and putting them back must not gather the chest's copy, so both keep three.
        again.method_7593(18 + 27 + 8, 0, class_1713.PICKUP, player)
        again.method_7593(18 + 27 + 8, 0, class_1713.PICKUP_ALL, player)
        again.method_7593(18 + 27 + 8, 0, class_1713.PICKUP, player)
        assertEquals("3 diamond", player.method_31548().method_5438(8).toString())
        assertEquals("3 diamond", again.field_7761[4].method_7677().toString())
    }
}
