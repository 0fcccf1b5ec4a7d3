/*
 * Removes ampersand codes, six-digit hex tags and listed formatting tags from text unless the
 * source holds shadowchat.color, which returns the text unchanged.
 */
package org.rensalix.shadowchat.utils

import kotlin.text.Regex

import net.minecraft.class_2168

object FormatPermissionFilter {
    private val perms = PermissionsSystem()

    private val AMP_CODES: Regex = Regex("&[0-9a-fk-orA-FK-OR]")
    private val HEX_TAG: Regex = Regex("<#[0-9A-Fa-f]{6}>")
    private val COLOR_TAGS: Regex = Regex("</?(b|i|u|strike|obf|gradient:[^>]+|click:[^>]+|hover:[^>]+|link:[^>]+)>")

    // Strips color and formatting codes unless the source has the color permission.
    fun filter(text: String, src: class_2168): String {
        if (perms.hasPermission(src, "shadowchat.color")) return text
        var out = text
        // Example: "&aHi <b>there</b>" becomes "Hi there".
        out = out.replace(AMP_CODES, "")
        out = out.replace(HEX_TAG, "")
        out = out.replace(COLOR_TAGS, "")
        return out
    }
}
