/*
 * Builds a chest-style screen whose upper slots show copies of GuiItem stacks and pass clicks to a
 * GuiInteraction instead of moving items. Construction picks the handler type from the row count
 * and fills a private array-backed inventory. It then adds the GUI slots, followed by 27
 * main-inventory and 9 hotbar slots, so handler indices 0 until inventorySize are GUI slots and
 * the rest belong to the player. Server-player clicks on GUI slots go to onItemClick, other clicks
 * use the base handling, and closing calls onGuiClose after the base close logic.
 */
package org.rensalix.shadowchat.utils

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_3917

class CustomGuiScreenHandler(
    syncId: Int,
    playerInventory: class_1661,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val interaction: GuiInteraction
) : class_1703(getGuiScreenHandlerType(inventorySize), syncId) {

    /**
     * Fixed-size store behind the GUI slots, filled once from guiItems; the slots read and write
     * this array directly.
     */
    private val guiInventory: class_1263 = object : class_1263 {
        private val items = Array(inventorySize) { class_1799.field_8037 }

        init {
            for (guiItem in guiItems) {
                // Items whose slot is outside 0 until inventorySize are dropped silently. A later
                // item with the same slot replaces an earlier one. Each screen shows its own copy.
                if (guiItem.slot in 0 until inventorySize) {
                    items[guiItem.slot] = guiItem.itemStack.method_7972()
                }
            }
        }

        override fun method_5448() { items.fill(class_1799.field_8037) }
        override fun method_5439(): Int = items.size
        override fun method_5442(): Boolean = items.all { it.method_7960() }
        override fun method_5438(slot: Int): class_1799 = items[slot]
        // When amount covers the whole count the slot is emptied; otherwise amount is split off
        // and the rest stays, so count 10 with amount 4 returns 4 and leaves 6.
        override fun method_5434(slot: Int, amount: Int): class_1799 {
            val stack = method_5438(slot)
            return if (stack.method_7947() <= amount) method_5441(slot) else stack.method_7971(amount).also { items[slot] = stack }
        }
        override fun method_5441(slot: Int): class_1799 {
            val stack = method_5438(slot)
            items[slot] = class_1799.field_8037
            return stack
        }
        override fun method_5447(slot: Int, stack: class_1799) { items[slot] = stack }
        override fun method_5431() { }
        override fun method_5443(player: class_1657?): Boolean = true
    }

    /**
     * Must stay below guiInventory, because Kotlin runs initializers in order; moved above it, the
     * slots would be built over an inventory that is still null.
     */
    init { initializeSlots(playerInventory) }

    private fun initializeSlots(playerInventory: class_1661) {
        for (slotIndex in 0 until inventorySize) {
            method_7621(class_1735(guiInventory, slotIndex, getX(slotIndex), getY(slotIndex)))
        }
        for (i in 0 until 3) for (j in 0 until 9) {
            // Player indices 9 to 35 in rows of nine, so i=1, j=2 gives index 20 at x 44, y 102.
            method_7621(class_1735(playerInventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18))
        }
        for (k in 0 until 9) method_7621(class_1735(playerInventory, k, 8 + k * 18, 142))
    }

    override fun method_7597(player: class_1657?): Boolean = true

    /** A double-click collects matching stacks from the player range only. */
    override fun method_7613(stack: class_1799, slot: class_1735): Boolean = field_7761.indexOf(slot) >= inventorySize

    override fun method_7601(player: class_1657, slotIndex: Int): class_1799 {
        var itemStack = class_1799.field_8037
        val slot = field_7761[slotIndex]

        if (slot.method_7681()) {
            val curr = slot.method_7677()
            // The copy is taken before the move so the result shows what the slot held, while curr
            // shrinks as it is inserted.
            itemStack = curr.method_7972()
            // Stacks from GUI slots move into the player range; stacks from the player range stay,
            // since the GUI slots only show items. When nothing moves, the result is empty.
            if (slotIndex < inventorySize) {
                if (!method_7616(curr, inventorySize, field_7761.size, true)) return class_1799.field_8037
            } else {
                return class_1799.field_8037
            }
            if (curr.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        }
        return itemStack
    }

    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713?, player: class_1657?) {
        val isGuiSlot = slotIndex in 0 until guiInventory.method_5439()
        // For a server player, a click on a GUI slot never reaches the base handling, so that
        // handling moves none of those items; other indices, including the player range, fall
        // through.
        if (isGuiSlot && player is class_3222) {
            val rightClick = button == 1
            interaction.onItemClick(slotIndex, player, rightClick)
            return
        }
        super.method_7593(slotIndex, button, actionType, player)
    }

    override fun method_7595(player: class_1657?) {
        super.method_7595(player)

        if (player is class_3222) {
            interaction.onGuiClose(player)
        }
    }

    /**
     * Nine columns 18 apart from x 8, with rows 18 apart from y 0, so slot 10 sits at x 26, y 18.
     */
    private fun getX(slotIndex: Int): Int {
        return 8 + (slotIndex % 9) * 18
    }

    private fun getY(slotIndex: Int): Int {
        return (slotIndex / 9) * 18
    }
}

/** The generic 9-wide chest with inventorySize / 9 rows. */
private fun getGuiScreenHandlerType(inventorySize: Int): class_3917 =
    listOf(class_3917.field_18664, class_3917.field_18665, class_3917.field_17326,
        class_3917.field_18666, class_3917.field_18667, class_3917.field_17327)[inventorySize / 9 - 1]
