/*
 * Keeps the chat message templates in a JSON file under the Fabric config directory and turns them
 * into formatted text on request. load merges the file with the defaults in Messages, rewrites the
 * file and swaps in a new Messages object. It runs once when the object is first used and again
 * whenever a caller invokes it. A lookup goes from key to template through raw, then buildRaw
 * fills %prefix% and the caller's arguments. get and getMessage then pass the string through
 * PlaceholderBridge, CustomColorParser and the Text placeholder API, while getRaw stops after the
 * string step.
 */
package org.rensalix.shadowchat.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import eu.pb4.placeholders.api.PlaceholderContext
import eu.pb4.placeholders.api.Placeholders
import java.io.File
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.rensalix.shadowchat.bridge.PlaceholderBridge
import org.rensalix.shadowchat.utils.CustomColorParser
import org.slf4j.LoggerFactory

object MessageManager {
    private val LOGGER = LoggerFactory.getLogger("ShadowChat/Messages")
    /**
     * Resolves to shadowchat/messages.json inside the Fabric config directory; load creates the
     * shadowchat folder when the file does not exist yet.
     */
    private val file: File =
        FabricLoader.getInstance().configDir.resolve("shadowchat").resolve("messages.json").toFile()

    // If true, keys NOT present in Messages defaults will be removed.
    private const val PRUNE_UNUSED_KEYS = true

    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    /**
     * Each property name is a JSON key in messages.json, and each default value is the text
     * written for a missing key. Because every parameter has a default, Messages() builds the full
     * default set that load serialises. A new property also needs its own branch in raw, since raw
     * maps keys to properties by hand and otherwise falls back to the unknown-key text.
     */
    data class Messages(
        val prefix: String = "&8[&bShadowChat&8] &7",
        val noPermission: String = "%prefix%&cYou don't have permission to do that.",
        val reloaded: String = "%prefix%&aConfig & messages reloaded.",
        val nickSet: String = "%prefix%&aNickname set to: &f%nickname%&a.",
        val nickReset: String = "%prefix%&cNickname reset.",
        val onlyPlayers: String = "%prefix%&cOnly players can use this command.",
        val replyNoOne: String = "%prefix%&cNo one to reply to.",
        val replyTargetOffline: String = "%prefix%&cThat player is no longer online.",
        val spyEnabled: String = "%prefix%&eSpyChat enabled.",
        val spyDisabled: String = "%prefix%&eSpyChat disabled.",
        val ignoreCannotSelf: String = "%prefix%&cYou cannot ignore yourself.",
        val ignoreCannotIgnore: String = "%prefix%&cYou cannot ignore this player.",
        val ignoreOn: String = "%prefix%&aYou are now ignoring &f%target%&a.",
        val ignoreOff: String = "%prefix%&eYou stopped ignoring &f%target%&e.",
        val ignoreListEmpty: String = "%prefix%&7You are not ignoring anyone.",
        val ignoreListHeader: String = "%prefix%&aIgnored (&f%count%&a): &7%list%",
        val ignoreClearedSelf: String = "%prefix%&aYour ignore list has been cleared.",
        val ignoreClearedOther: String = "%prefix%&aCleared ignore list for &f%target%&a.",
        val ignoreClearedNotified: String = "%prefix%&eYour ignore list was cleared by staff.",
        val ignoreMsgBlockedByTarget: String = "%prefix%&cYou can't message &f%target%&c because they ignore you.",
        val ignoreMsgYouIgnoring: String = "%prefix%&eYou are ignoring &f%target%&e. Use &f/ignore %target%&e to unignore.",
        val prefixSystemDisabled: String = "%prefix%&cThe custom prefix system is disabled.",
        val prefixNotFound: String = "%prefix%&cUnknown prefix: &f%id%&c.",
        val prefixDisabled: String = "%prefix%&cPrefix &f%id% &cis disabled.",
        val prefixNoAccess: String = "%prefix%&cYou don't have access to prefix &f%id%&c.",
        val prefixNotSelectable: String = "%prefix%&cPrefix &f%id% &ccannot be selected manually.",
        val prefixAlreadyActive: String = "%prefix%&ePrefix &f%id% &eis already active.",
        val prefixNotActive: String = "%prefix%&ePrefix &f%id% &eis not active.",
        val prefixLimitReached: String = "%prefix%&cYou have reached the active prefix limit.",
        val prefixListEmpty: String = "%prefix%&7You don't have access to any prefixes.",
        val prefixListHeader: String = "%prefix%&aAvailable prefixes (&f%count%&a): &7%list%",
        val prefixActiveEmpty: String = "%prefix%&7You don't have any active prefixes.",
        val prefixActiveHeader: String = "%prefix%&aActive prefixes (&f%count%&a): &7%list%",
        val prefixListEntry: String = "%display% &8(&7%id%&8)",
        val prefixListSeparator: String = "&7, ",
        val prefixEquipped: String = "%prefix%&aEquipped prefix &f%id%&a.",
        val prefixUnequipped: String = "%prefix%&eUnequipped prefix &f%id%&e.",
        val prefixCleared: String = "%prefix%&aYour active prefixes have been cleared.",
        val prefixNothingToClear: String = "%prefix%&7You don't have any active prefixes to clear.",
        val prefixAlreadyOwned: String = "%prefix%&ePlayer &f%target% &ealready owns prefix &f%id%&e.",
        val prefixNotOwned: String = "%prefix%&ePlayer &f%target% &edoesn't own prefix &f%id%&e.",
        val prefixGranted: String = "%prefix%&aGranted prefix &f%id% &ato &f%target%&a.",
        val prefixGrantedTarget: String = "%prefix%&aYou received prefix &f%id%&a.",
        val prefixRevoked: String = "%prefix%&cRevoked prefix &f%id% &cfrom &f%target%&c.",
        val prefixRevokedTarget: String = "%prefix%&cPrefix &f%id% &cwas removed from you.",
        val prefixEquippedOther: String = "%prefix%&aEquipped prefix &f%id% &afor &f%target%&a.",
        val prefixEquippedByStaff: String = "%prefix%&aPrefix &f%id% &awas equipped.",
        val prefixUnequippedOther: String = "%prefix%&eUnequipped prefix &f%id% &efor &f%target%&e.",
        val prefixUnequippedByStaff: String = "%prefix%&ePrefix &f%id% &ewas unequipped.",
        val prefixSetOther: String = "%prefix%&aSet active prefix &f%id% &afor &f%target%&a.",
        val prefixSetByStaff: String = "%prefix%&aYour active prefix was set to &f%id%&a.",
        val prefixClearedOther: String = "%prefix%&aCleared active prefixes for &f%target%&a.",
        val prefixClearedByStaff: String = "%prefix%&eYour active prefixes were cleared by staff.",
        val prefixInfo: String = "%prefix%&7ID: &f%id% &8| &7Description: &f%description% &8| &7Priority: &f%priority% &8| &7Permission: &f%permission%",
        val prefixReloaded: String = "%prefix%&aPrefixes config reloaded.",
        val prefixReloadFailed: String = "%prefix%&cPrefixes config could not be reloaded. Check the console for JSON errors."
    )

    /**
     * load replaces this as a whole, and each lookup reads it. Volatile makes a set written by one
     * thread visible to the others without locking. It starts as the built-in defaults, which stay
     * in use if the first load meets an invalid file.
     */
    @Volatile
    private var messages: Messages = Messages()

    /**
     * Runs on first access to the object, so the file is read or created before any message is
     * returned.
     */
    init {
        load()
    }

    fun load() {
        // Serialising a fresh Messages gives one JSON entry per property with its default text;
        // this object drives both the merge and the pruning below.
        val defaults: JsonObject = gson.toJsonTree(Messages()).asJsonObject

        // With no file yet, the defaults are written out and used directly, and the merge is
        // skipped.
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.writeText(gson.toJson(defaults))
            messages = gson.fromJson(defaults, Messages::class.java)
            return
        }

        // An unreadable or invalid file is left as it is, and the previous messages stay in use.
        val existing: JsonObject = try {
            // An empty file parses to null and is treated as an empty object, so every default is
            // added and written back.
            gson.fromJson(file.readText(), JsonObject::class.java) ?: JsonObject()
        } catch (e: Exception) {
            LOGGER.error("[SC] Invalid messages file. Keeping previous messages and NOT overwriting file: ${file.absolutePath}", e)
            return
        }

        // Add missing keys
        defaults.entrySet().forEach { (key, value) ->
            if (!existing.has(key) || existing[key].isJsonNull) {
                // A key set to JSON null counts as missing and gets the default, so no message
                // field ends up null after the merge.
                existing.add(key, value)
            }
        }

        // Prune extra keys
        if (PRUNE_UNUSED_KEYS) {
            // Keys are first collected into a separate list, because removing from the entry set
            // while iterating over it would fail. For example, a leftover key oldGreeting that
            // Messages no longer has is dropped here and disappears from the file.
            val toRemove = existing.entrySet().map { it.key }.filterNot { defaults.has(it) }
            toRemove.forEach { existing.remove(it) }
        }

        // The file is rewritten on every load that gets this far, even if nothing changed. Keys
        // added by the merge go after the keys already in the file, since JsonObject keeps
        // insertion order.
        file.writeText(gson.toJson(existing))
        // The merge filled every default key, so the parsed object carries a value for each
        // property, and the assignment swaps the whole set at once.
        messages = gson.fromJson(existing, Messages::class.java)
    }

    /**
     * Maps a key to the matching property of the current messages. Any key not listed, including a
     * misspelled one, yields a fallback that still starts with %prefix%. So get(p, "foo") produces
     * the configured prefix followed by the text Unknown message key: foo.
     */
    private fun raw(key: String): String =
        when (key) {
            "prefix" -> messages.prefix
            "noPermission"            -> messages.noPermission
            "reloaded"                -> messages.reloaded
            "nickSet"                 -> messages.nickSet
            "nickReset"               -> messages.nickReset
            "onlyPlayers"             -> messages.onlyPlayers
            "replyNoOne"              -> messages.replyNoOne
            "replyTargetOffline"      -> messages.replyTargetOffline
            "spyEnabled"              -> messages.spyEnabled
            "spyDisabled"             -> messages.spyDisabled
            "ignoreCannotSelf"        -> messages.ignoreCannotSelf
            "ignoreCannotIgnore"      -> messages.ignoreCannotIgnore
            "ignoreOn"                -> messages.ignoreOn
            "ignoreOff"               -> messages.ignoreOff
            "ignoreListEmpty"         -> messages.ignoreListEmpty
            "ignoreListHeader"        -> messages.ignoreListHeader
            "ignoreClearedSelf"       -> messages.ignoreClearedSelf
            "ignoreClearedOther"      -> messages.ignoreClearedOther
            "ignoreClearedNotified"   -> messages.ignoreClearedNotified
            "ignoreMsgBlockedByTarget" -> messages.ignoreMsgBlockedByTarget
            "ignoreMsgYouIgnoring"    -> messages.ignoreMsgYouIgnoring
            "prefixSystemDisabled"    -> messages.prefixSystemDisabled
            "prefixNotFound"          -> messages.prefixNotFound
            "prefixDisabled"          -> messages.prefixDisabled
            "prefixNoAccess"          -> messages.prefixNoAccess
            "prefixNotSelectable"     -> messages.prefixNotSelectable
            "prefixAlreadyActive"     -> messages.prefixAlreadyActive
            "prefixNotActive"         -> messages.prefixNotActive
            "prefixLimitReached"      -> messages.prefixLimitReached
            "prefixListEmpty"         -> messages.prefixListEmpty
            "prefixListHeader"        -> messages.prefixListHeader
            "prefixActiveEmpty"       -> messages.prefixActiveEmpty
            "prefixActiveHeader"      -> messages.prefixActiveHeader
            "prefixListEntry"         -> messages.prefixListEntry
            "prefixListSeparator"     -> messages.prefixListSeparator
            "prefixEquipped"          -> messages.prefixEquipped
            "prefixUnequipped"        -> messages.prefixUnequipped
            "prefixCleared"           -> messages.prefixCleared
            "prefixNothingToClear"    -> messages.prefixNothingToClear
            "prefixAlreadyOwned"      -> messages.prefixAlreadyOwned
            "prefixNotOwned"          -> messages.prefixNotOwned
            "prefixGranted"           -> messages.prefixGranted
            "prefixGrantedTarget"     -> messages.prefixGrantedTarget
            "prefixRevoked"           -> messages.prefixRevoked
            "prefixRevokedTarget"     -> messages.prefixRevokedTarget
            "prefixEquippedOther"     -> messages.prefixEquippedOther
            "prefixEquippedByStaff"   -> messages.prefixEquippedByStaff
            "prefixUnequippedOther"   -> messages.prefixUnequippedOther
            "prefixUnequippedByStaff" -> messages.prefixUnequippedByStaff
            "prefixSetOther"          -> messages.prefixSetOther
            "prefixSetByStaff"        -> messages.prefixSetByStaff
            "prefixClearedOther"      -> messages.prefixClearedOther
            "prefixClearedByStaff"    -> messages.prefixClearedByStaff
            "prefixInfo"              -> messages.prefixInfo
            "prefixReloaded"          -> messages.prefixReloaded
            "prefixReloadFailed"      -> messages.prefixReloadFailed
            else -> "%prefix%&cUnknown message key: &f$key"
        }

    /**
     * Fills the prefix first and then the caller's arguments, in the order given, and each replace
     * changes every occurrence. For ignoreOn with target to Steve, %prefix% becomes the prefix
     * text and %target% becomes Steve, ending in &aYou are now ignoring &fSteve&a.
     * ignoreMsgYouIgnoring holds %target% twice, and both are filled. A placeholder with no
     * matching argument stays in the string as written.
     */
    private fun buildRaw(key: String, vararg args: Pair<String, String>): String {
        var s = raw(key)
        // The prefix goes in before the arguments, so an argument placeholder that appears inside
        // the prefix text is also filled there. A value that itself contains %prefix% is not
        // expanded.
        s = s.replace("%prefix%", raw("prefix"))
        // Each argument runs over the result of the ones before it, so a value containing %id% is
        // itself filled if an id argument comes later.
        args.forEach { (ph, v) -> s = s.replace("%$ph%", v) }
        return s
    }

    /** Bridged, colour-parsed, Text API placeholders resolved for a player. */
    private fun parseForPlayer(p: class_3222, raw: String): class_2561 =
        Placeholders.parseText(
            CustomColorParser.processAllFormats(PlaceholderBridge.apply(p, raw)),
            PlaceholderContext.of(p)
        )

    /** Bridged (player only), colour-parsed, Text API placeholders resolved for a source. */
    private fun parseForSource(src: class_2168, raw: String): class_2561 {
        // method_44023 may return null. Only a non-null result goes through PlaceholderBridge;
        // otherwise the string reaches colour parsing unchanged.
        val player = src.method_44023()
        val bridged = if (player != null) PlaceholderBridge.apply(player, raw) else raw
        // The placeholder context is built from src in both cases, not from the player. Colour
        // parsing runs after the bridge, so colour codes in text the bridge inserts are processed
        // too.
        return Placeholders.parseText(
            CustomColorParser.processAllFormats(bridged),
            PlaceholderContext.of(src)
        )
    }

    /**
     * Player variant: same string building as the other overloads, with PlaceholderBridge always
     * applied for p and the context taken from p.
     */
    fun get(p: class_3222, key: String, vararg args: Pair<String, String>): class_2561 =
        parseForPlayer(p, buildRaw(key, *args))

    /**
     * Variant taking a class_2168; parseForSource decides whether the bridge step runs.
     */
    fun get(src: class_2168, key: String, vararg args: Pair<String, String>): class_2561 =
        parseForSource(src, buildRaw(key, *args))

    /**
     * Returns the filled string before any bridge, colour or placeholder step, so & colour codes
     * and placeholder syntax remain as plain characters.
     */
    fun getRaw(key: String, vararg args: Pair<String, String>): String =
        buildRaw(key, *args)

    /**
     * JvmStatic exposes this as a static method on the MessageManager class for Java callers; it
     * only forwards to the class_2168 overload of get.
     */
    @JvmStatic
    fun getMessage(src: class_2168, key: String, vararg args: Pair<String, String>): class_2561 =
        get(src, key, *args)
}
