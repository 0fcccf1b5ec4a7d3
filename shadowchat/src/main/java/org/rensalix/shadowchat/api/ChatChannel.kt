package org.rensalix.shadowchat.api

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * A custom chat channel that can filter audience and control formatting.
 *
 * Example: guild chat, staff chat, trade chat, etc.
 */
interface ChatChannel {
    /** Unique internal id (e.g., "guild", "staff") */
    val id: String

    /** Optional permission required to use the channel. Return null for none. */
    val permission: String?
        get() = null

    /**
     * Format how the message appears when seen by recipients.
     */
    fun format(sender: class_3222, content: String): class_2561

    /**
     * Provide the audience that should receive the message.
     */
    fun audience(server: MinecraftServer, sender: class_3222): Collection<class_3222>
}
