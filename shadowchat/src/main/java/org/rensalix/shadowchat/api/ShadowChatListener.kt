/*
 * Receives ShadowChat events. Every callback has an empty default body, so an implementation
 * overrides only the events it cares about and is attached through ShadowChatAPI.addListener.
 */
package org.rensalix.shadowchat.api

import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Implement any subset of callbacks; all are default no-ops.
 */
interface ShadowChatListener {
    /**
     * The fields of ctx other than sender are var, so a listener can change the message, cancel it
     * or override its formatting.
     */
    fun onChatPre(ctx: ChatPreEvent) {}
    fun onChatPost(sender: class_3222, formatted: class_2561) {}
    fun onPrivateMessage(sender: class_3222, targets: List<class_3222>, content: String) {}
    fun onBroadcast(source: class_2168, content: String, formatted: class_2561) {}
    fun onJoin(player: class_3222, formatted: class_2561) {}
    fun onLeave(player: class_3222, formatted: class_2561) {}
    fun onDeath(player: class_3222, formatted: class_2561) {}
    fun onNicknameChanged(player: class_3222, newRaw: String?) {}
}
