package org.rensalix.shadowchat.manager

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.class_3222

object ReplyManager {
    private val last = ConcurrentHashMap<UUID, UUID>()
    /**
     * The link is one-way: only a's reply target is recorded.
     */
    fun setLast(a: class_3222, b: class_3222) {
        last[a.method_5667()] = b.method_5667()
    }
    fun getLastUuid(p: class_3222): UUID? = last[p.method_5667()]

    /**
     * Clears a player from reply tracking, both as source and as target.
     */
    fun clearPlayer(uuid: UUID) {
        last.remove(uuid)
        // Entries pointing at the cleared player are removed too, so nobody's reply can target
        // that UUID afterwards.
        last.entries.removeIf { it.value == uuid }
    }
}
