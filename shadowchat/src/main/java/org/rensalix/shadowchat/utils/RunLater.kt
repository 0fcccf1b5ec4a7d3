/*
 * Delays actions by a number of server ticks. run registers one end-of-tick hook on first use and
 * stores each action under a fresh id with a countdown. The hook decrements every countdown, runs
 * the action at zero or below and removes it.
 */
package org.rensalix.shadowchat.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.server.MinecraftServer

object RunLater {
    private val tasks = ConcurrentHashMap<Int, Pair<AtomicInteger, () -> Unit>>() // delay, run on server tick
    private val idGen = AtomicInteger(0)
    @Volatile private var hooked = false

    fun init() {
        if (hooked) return
        hooked = true
        ServerTickEvents.END_SERVER_TICK.register(ServerTickEvents.EndTick { server ->
            val iterator = tasks.entries.iterator()
            while (iterator.hasNext()) {
                val e = iterator.next()
                val counter = e.value.first
                // Delays 0 and 1 both fire at the first tick end, because 0 is decremented to -1
                // and 1 to 0; a delay of 3 fires at the third.
                if (counter.decrementAndGet() <= 0) {
                    try { e.value.second.invoke() } catch (ignored: Throwable) {}
                    iterator.remove()
                }
            }
        })
    }

    fun run(server: MinecraftServer, delayTicks: Int, action: () -> Unit) {
        init()
        val id = idGen.incrementAndGet()
        tasks[id] = AtomicInteger(delayTicks.coerceAtLeast(0)) to { server.execute { action() } }
    }
}
