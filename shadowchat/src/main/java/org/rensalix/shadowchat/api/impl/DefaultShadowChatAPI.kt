/*
 * Implements ShadowChatAPI for one server. Most calls are forwarded to singleton managers, and the
 * class keeps two pieces of state of its own: a listener list and a channel registry. Listeners
 * are notified from setNickname and from the fire methods, and each fire method wraps every
 * listener call in runCatching so that one listener that throws does not stop the rest.
 * sendChatFrom is the main pipeline: a pre event, optional filtering, formatting, a broadcast, a
 * post event, then logging. Channels are stored under lowercased ids, so channel lookups ignore
 * case.
 */
package org.rensalix.shadowchat.api.impl

import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

import org.rensalix.shadowchat.api.ChatChannel
import org.rensalix.shadowchat.api.ChatPreEvent
import org.rensalix.shadowchat.api.ShadowChatAPI
import org.rensalix.shadowchat.api.ShadowChatListener
import org.rensalix.shadowchat.manager.BadWordManager
import org.rensalix.shadowchat.manager.ChatFormatManager
import org.rensalix.shadowchat.manager.LogManager
import org.rensalix.shadowchat.manager.NameTagManager
import org.rensalix.shadowchat.manager.NicknameManager
import org.rensalix.shadowchat.manager.SpamManager
import org.rensalix.shadowchat.manager.TabListManager
import org.rensalix.shadowchat.manager.WeightManager
import org.rensalix.shadowchat.utils.CustomColorParser
import org.rensalix.shadowchat.utils.FormatPermissionFilter
import org.rensalix.shadowchat.utils.PermissionsSystem

class DefaultShadowChatAPI(override val server: MinecraftServer) : ShadowChatAPI {

    /**
     * Each forEach on a CopyOnWriteArrayList walks a snapshot, so a listener added during a
     * dispatch is first called on the next dispatch.
     */
    private val listeners = CopyOnWriteArrayList<ShadowChatListener>()
    /**
     * Keys are always lowercased ids, so registering a second channel whose id differs only in
     * case replaces the first one.
     */
    private val channels  = ConcurrentHashMap<String, ChatChannel>()

    //// ─────────────────────────────── Text & formatting ─────────────────────────────
    override fun parseColors(raw: String): class_2561 =
        CustomColorParser.processAllFormats(raw)

    /**
     * Colors are converted before placeholders are resolved against source, so text produced by a
     * placeholder is not passed through CustomColorParser.
     */
    override fun parseWithPlaceholders(source: class_2168, raw: String): class_2561 =
        Placeholders.parseText(CustomColorParser.processAllFormats(raw), PlaceholderContext.of(source))

    override fun formatPlayerChat(player: class_3222, rawMessage: String): class_2561 =
        ChatFormatManager.getChatMessage(player, rawMessage)

    //// ─────────────────────────────── Nickname ──────────────────────────────────────
    override fun getNicknameRaw(player: class_3222): String? = NicknameManager.getRaw(player)

    override fun getNicknameDisplay(player: class_3222): class_2561 =
        NicknameManager.getNickname(player)

    /**
     * Always returns true. A null, empty or whitespace-only value resets the nickname instead of
     * setting it, and listeners then receive null rather than the blank string.
     */
    override fun setNickname(player: class_3222, nicknameRaw: String?): Boolean {
        // blank or missing nickname: reset
        if (nicknameRaw.isNullOrBlank()) {
            NicknameManager.resetNickname(player)
            listeners.forEach { it.onNicknameChanged(player, null) }
            return true
        }
        NicknameManager.setNickname(player, nicknameRaw)
        // notify listeners
        listeners.forEach { it.onNicknameChanged(player, nicknameRaw) }
        return true
    }

    //// ─────────────────────────────── TAB List ──────────────────────────────────────
    override fun refreshTabFor(player: class_3222) {
        // The header, footer and display name are pushed before applyTeam runs.
        TabListManager.sendHeaderFooter(player)
        TabListManager.pushDisplayNameUpdate(player)
        // sort ordering comes from WeightManager
        WeightManager.applyTeam(player)
    }

    override fun refreshTabAll() {
        TabListManager.refreshAll(server)
    }

    //// ─────────────────────────────── Nametag ───────────────────────────────────────
    override fun setNametagPrefix(player: class_3222, prefix: class_2561?) {
        // The override is stored first and applyTeam runs after it, the same order
        // setNametagSuffix uses.
        NameTagManager.setOverridePrefix(player, prefix)
        WeightManager.applyTeam(player) // realigns the team with the current ordering
    }

    override fun setNametagSuffix(player: class_3222, suffix: class_2561?) {
        NameTagManager.setOverrideSuffix(player, suffix)
        WeightManager.applyTeam(player)
    }

    //// ─────────────────────────────── Chat helpers ──────────────────────────────────
    override fun isSpamming(player: class_3222): Boolean =
        SpamManager.shouldBlock(player)

    override fun warnSpam(player: class_3222) = SpamManager.warn(player)

    /**
     * Uses the same server call as the public broadcast in sendChatFrom.
     */
    override fun broadcastSystem(text: class_2561) {
        server.method_3760().method_43514(text, false)
    }

    override fun sendStyledTo(player: class_3222, text: class_2561) {
        player.method_7353(text, false)
    }

    override fun sendRawTo(player: class_3222, raw: String, ctx: class_2168?) {
        // An explicit ctx takes priority. Otherwise the source obtained from the recipient player
        // supplies the placeholder context.
        val source = ctx ?: player.method_5671()
        sendStyledTo(player, parseWithPlaceholders(source, raw))
    }

    override fun sendRawToAll(raw: String, ctx: class_2168?) {
        // Without ctx, placeholders resolve once against a source obtained from the server, and
        // everyone receives that same parsed text.
        val source = ctx ?: server.method_3739()
        broadcastSystem(parseWithPlaceholders(source, raw))
    }

    /**
     * Returns false only when a pre listener sets cancel. Example: with bypassFilters false, the
     * message goes through BadWordManager.filterMessage (only its first component is kept) and
     * then through FormatPermissionFilter with the sender's source before formatting. If a
     * listener set overrideFormatted, none of that runs and the override is broadcast unchanged.
     */
    override fun sendChatFrom(player: class_3222, raw: String, bypassFilters: Boolean): Boolean {
        // pre events
        var ev = fireChatPre(ChatPreEvent(player, raw, bypassFilters = bypassFilters))
        if (ev.cancel) return false

        // formatting (filters and format permissions apply only without bypass)
        val formatted = ev.overrideFormatted ?: ChatFormatManager.getChatMessage(
            player,
            if (ev.bypassFilters) ev.message else FormatPermissionFilter.filter(
                BadWordManager.filterMessage(ev.message).first, player.method_5671()
            )
        )

        // public broadcast
        server.method_3760().method_43514(formatted, false)

        // post + log
        fireChatPost(player, formatted)
        // The log records ev.message as it stood after the pre listeners, not the filtered or
        // formatted text.
        LogManager.logChat(player, ev.message)
        return true
    }

    override fun placeholderContextOf(player: class_3222): PlaceholderContext =
        PlaceholderContext.of(player)

    //// ─────────────────────────────── Listeners & Events ────────────────────────────
    override fun addListener(listener: ShadowChatListener) { listeners.add(listener) }
    override fun removeListener(listener: ShadowChatListener) { listeners.remove(listener) }

    /**
     * Listeners run in registration order and all see the same event instance. Their exceptions
     * are swallowed, so a failing listener cannot block chat.
     */
    override fun fireChatPre(ctx: ChatPreEvent): ChatPreEvent {
        listeners.forEach { runCatching { it.onChatPre(ctx) } }
        return ctx
    }

    override fun fireChatPost(sender: class_3222, formatted: class_2561) {
        listeners.forEach { runCatching { it.onChatPost(sender, formatted) } }
    }

    override fun firePrivateMessage(sender: class_3222, targets: List<class_3222>, content: String) {
        listeners.forEach { runCatching { it.onPrivateMessage(sender, targets, content) } }
    }

    override fun fireBroadcast(source: class_2168, content: String, formatted: class_2561) {
        listeners.forEach { runCatching { it.onBroadcast(source, content, formatted) } }
    }

    override fun fireJoin(player: class_3222, formatted: class_2561) {
        listeners.forEach { runCatching { it.onJoin(player, formatted) } }
    }

    override fun fireLeave(player: class_3222, formatted: class_2561) {
        listeners.forEach { runCatching { it.onLeave(player, formatted) } }
    }

    override fun fireDeath(player: class_3222, formatted: class_2561) {
        listeners.forEach { runCatching { it.onDeath(player, formatted) } }
    }

    //// ─────────────────────────────── Custom channels ───────────────────────────────
    override fun registerChannel(channel: ChatChannel) { channels[channel.id.lowercase()] = channel }
    /**
     * Lowercasing matches registerChannel, so this removes the channel whatever case the caller
     * uses.
     */
    override fun unregisterChannel(id: String) { channels.remove(id.lowercase()) }

    /**
     * Returns false when no channel has this lowercased id, or when the channel sets a permission
     * the sender lacks. Otherwise it formats the text once, sends it to each player the channel's
     * audience returns and returns true.
     */
    override fun sendToChannel(id: String, sender: class_3222, content: String): Boolean {
        val ch = channels[id.lowercase()] ?: return false
        // channel permission check (if set)
        ch.permission?.let {
            // A new PermissionsSystem is created for each check.
            if (!PermissionsSystem().hasPermission(sender.method_5671(), it)) return false
        }
        val txt = ch.format(sender, content)
        // Delivery uses the per-player call from sendStyledTo instead of the server-wide
        // broadcast, so only the audience receives the text.
        ch.audience(server, sender).forEach { it.method_7353(txt, false) }
        return true
    }
}
