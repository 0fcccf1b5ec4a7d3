/*
 * Works out each player's name-tag prefix, suffix and name color. A runtime override stored by
 * UUID wins over everything else. Without one, the configured template has its name placeholders
 * filled in and is passed to PrefixManager.parseWithPrefixes. A disabled system or a blank
 * template yields method_43473. Overrides live only in these in-memory maps.
 */
package org.rensalix.shadowchat.manager

import java.util.UUID

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.rensalix.shadowchat.bridge.PlaceholderBridge
import org.rensalix.shadowchat.config.ConfigManager

object NameTagManager {

    // runtime overrides
    private val overridePrefix: MutableMap<UUID, class_2561> = mutableMapOf()
    private val overrideSuffix: MutableMap<UUID, class_2561> = mutableMapOf()

    // ===== MUTATORS =====
    fun setOverridePrefix(p: class_3222, value: class_2561?) {
        // Passing null removes the override, so prefix and suffix fall back to the config again.
        if (value == null) overridePrefix.remove(p.method_5667()) else overridePrefix[p.method_5667()] = value
    }

    fun setOverrideSuffix(p: class_3222, value: class_2561?) {
        if (value == null) overrideSuffix.remove(p.method_5667()) else overrideSuffix[p.method_5667()] = value
    }

    // ===== INTERNALS =====
    private fun parse(raw: String, p: class_3222): class_2561 {
        // The two name placeholders get the raw name, and the three display aliases get
        // NicknameManager.getDisplayName. For example, "&7[%nickname%]" for Steve with no nickname
        // becomes "&7[Steve]" before prefix parsing.
        val scoped = raw
            .replace("%player:name%", p.method_5477().string)
            .replace("%name%", p.method_5477().string)
            .replace("%nickname%", NicknameManager.getDisplayName(p))
            .replace("%displayname%", NicknameManager.getDisplayName(p))
            .replace("%display_name%", NicknameManager.getDisplayName(p))

        return PrefixManager.parseWithPrefixes(p, scoped)
    }

    private fun fromConfigPrefix(p: class_3222): class_2561 {
        // Blank templates and a disabled system return the same method_43473 value.
        if (!ConfigManager.chatConfig.chatSystems.nameTags) return class_2561.method_43473()
        val raw = ConfigManager.chatConfig.nameTag.prefix
        return if (raw.isBlank()) class_2561.method_43473() else parse(raw, p)
    }

    private fun fromConfigSuffix(p: class_3222): class_2561 {
        if (!ConfigManager.chatConfig.chatSystems.nameTags) return class_2561.method_43473()
        val raw = ConfigManager.chatConfig.nameTag.suffix
        return if (raw.isBlank()) class_2561.method_43473() else parse(raw, p)
    }

    // ===== PUBLIC API =====
    fun prefix(p: class_3222): class_2561 {
        // The override is returned even when nameTags is disabled, because the switch is only
        // checked inside the config fallback.
        return overridePrefix[p.method_5667()] ?: fromConfigPrefix(p)
    }

    fun suffix(p: class_3222): class_2561 {
        return overrideSuffix[p.method_5667()] ?: fromConfigSuffix(p)
    }

    /**
     * Resolve the configured `NameTagConfig.nameColor` (which may contain
     * placeholders or color codes) into a Minecraft `Formatting` color.
     * Returns `Formatting.WHITE` when name tags are disabled, none is set or on parse failure.
     */
    fun nameColor(p: class_3222): class_124 {
        if (!ConfigManager.chatConfig.chatSystems.nameTags) return class_124.field_1068
        val rawCfg = ConfigManager.chatConfig.nameTag.nameColor
        if (rawCfg.isBlank()) return class_124.field_1068

        // Resolve placeholders before parsing the color
        val resolved = PlaceholderBridge.apply(p, rawCfg).trim()
        // A blank result or an unknown code falls back to the same default that the disabled and
        // unset cases use.
        return parseLegacyColorToFormatting(resolved) ?: class_124.field_1068
    }

    /**
     * The first '§' takes precedence over any '&', and only the character right after it is read.
     * For example, "&6x" gives '6' and returns field_1065. A marker followed by an unlisted
     * character returns null at once, without trying the name lookup. A marker at the end, as in
     * "abc&", skips straight to the name lookup.
     */
    private fun parseLegacyColorToFormatting(s: String): class_124? {
        // Legacy &-code or section char
        val idx = s.indexOf('§').takeIf { it >= 0 } ?: s.indexOf('&').takeIf { it >= 0 }
        if (idx != null && idx + 1 < s.length) {
            val code = s[idx + 1].lowercaseChar()
            return when (code) {
                '0' -> class_124.field_1074
                '1' -> class_124.field_1058
                '2' -> class_124.field_1077
                '3' -> class_124.field_1062
                '4' -> class_124.field_1079
                '5' -> class_124.field_1064
                '6' -> class_124.field_1065
                '7' -> class_124.field_1080
                '8' -> class_124.field_1063
                '9' -> class_124.field_1078
                'a' -> class_124.field_1060
                'b' -> class_124.field_1075
                'c' -> class_124.field_1061
                'd' -> class_124.field_1076
                'e' -> class_124.field_1054
                'f' -> class_124.field_1068
                'r' -> class_124.field_1068
                else -> null
            }
        }

        // Try matching Formatting by name (e.g. 'gold'); only colors are accepted
        val lower = s.lowercase()
        // The whole trimmed, lowercased string must match a name, and the result is used only when
        // method_543 is true.
        val fName = class_124.method_533(lower)
        if (fName != null && fName.method_543()) return fName

        return null
    }
}
