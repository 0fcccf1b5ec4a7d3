package org.rensalix.shadowchat.api

import eu.pb4.placeholders.api.PlaceholderContext

import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * The public surface you can compile against without touching internal singletons.
 */
interface ShadowChatAPI {
    /**
     * Default argument values declared in this interface (sendRawTo, sendRawToAll, sendChatFrom)
     * apply to every implementation. Kotlin does not let an override redeclare them. The default
     * ctx of sendRawTo is evaluated per call from the given player.
     */
    val server: MinecraftServer

    // ---------------------------------------------------------------------
    // Text / Parsing / Placeholders
    // ---------------------------------------------------------------------

    /** Parse color codes into a text component. */
    fun parseColors(raw: String): class_2561

    /** Parse colors and placeholders using the given command source. */
    fun parseWithPlaceholders(source: class_2168, raw: String): class_2561

    /** Returns the formatted chat line for this player and raw message. */
    fun formatPlayerChat(player: class_3222, rawMessage: String): class_2561

    // ---------------------------------------------------------------------
    // Nicknames / Tab / Nametags
    // ---------------------------------------------------------------------

    fun getNicknameRaw(player: class_3222): String?
    fun getNicknameDisplay(player: class_3222): class_2561
    /**
     * nicknameRaw may be null, the same nullable raw form that onNicknameChanged receives. The
     * Boolean result tells whether the change was applied.
     */
    fun setNickname(player: class_3222, nicknameRaw: String?): Boolean

    fun refreshTabFor(player: class_3222)
    fun refreshTabAll()
    /**
     * A null prefix or suffix is accepted here and in setNametagSuffix.
     */
    fun setNametagPrefix(player: class_3222, prefix: class_2561?)
    fun setNametagSuffix(player: class_3222, suffix: class_2561?)

    // ---------------------------------------------------------------------
    // Spam / Moderation Helpers
    // ---------------------------------------------------------------------

    fun isSpamming(player: class_3222): Boolean
    /**
     * Kept apart from isSpamming, so checking for spam and warning the player are separate steps
     * for the caller.
     */
    fun warnSpam(player: class_3222)

    // ---------------------------------------------------------------------
    // Messaging
    // ---------------------------------------------------------------------

    /** Broadcasts a system line. */
    fun broadcastSystem(text: class_2561)

    /** Sends an already formatted line to a player. */
    fun sendStyledTo(player: class_3222, text: class_2561)

    /**
     * Sends a raw string to a player.
     * Uses the player's command source as context unless overridden.
     */
    fun sendRawTo(
        player: class_3222,
        raw: String,
        ctx: class_2168? = player.method_5671()
    )

    /** Broadcasts a raw string to all online players (same parsing as [sendRawTo]). */
    fun sendRawToAll(raw: String, ctx: class_2168? = null)

    /**
     * Sends a player's (raw) chat message.
     * @return whether the message was sent.
     */
    fun sendChatFrom(player: class_3222, raw: String, bypassFilters: Boolean = false): Boolean

    /** A placeholder context for a player. */
    fun placeholderContextOf(player: class_3222): PlaceholderContext

    /**
     * Registers a custom chat channel.
     */
    fun registerChannel(channel: ChatChannel)

    /**
     * Removes a channel by id.
     */
    fun unregisterChannel(id: String)

    /**
     * Sends a message to a custom channel.
     * Returns whether the message was routed.
     */
    fun sendToChannel(id: String, sender: class_3222, content: String): Boolean

    // ---------------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------------

    fun addListener(listener: ShadowChatListener)
    /**
     * Listeners change ChatPreEvent in place through its var fields. fireChatPre returns a
     * ChatPreEvent, which carries cancel, message, overrideFormatted and bypassFilters after
     * listeners have run.
     */
    fun removeListener(listener: ShadowChatListener)

    // ---------------------------------------------------------------------
    // Event firing (notifies registered listeners)
    // ---------------------------------------------------------------------

    /** Fire the pre (typed chat) event. */
    fun fireChatPre(ctx: ChatPreEvent): ChatPreEvent

    /** Fire after the chat text has been constructed. */
    fun fireChatPost(sender: class_3222, formatted: class_2561)

    /** Fire for private messages. */
    fun firePrivateMessage(sender: class_3222, targets: List<class_3222>, content: String)

    /** Fire for broadcasts. */
    fun fireBroadcast(source: class_2168, content: String, formatted: class_2561)

    /** Fire join/leave/death with the formatted text. */
    fun fireJoin(player: class_3222, formatted: class_2561)
    fun fireLeave(player: class_3222, formatted: class_2561)
    fun fireDeath(player: class_3222, formatted: class_2561)
}
