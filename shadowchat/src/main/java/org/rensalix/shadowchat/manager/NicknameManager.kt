/*
 * Keeps nicknames in memory, keyed by the string from method_5845, and saves the whole map through
 * NicknameStorage after each change. getRaw and getDisplayName return plain strings. getNickname
 * runs CustomColorParser over the nickname, or over the name when no nickname is set.
 */
package org.rensalix.shadowchat.manager

import net.minecraft.class_2561
import net.minecraft.class_3222
import org.rensalix.shadowchat.data.NicknameStorage
import org.rensalix.shadowchat.utils.CustomColorParser

object NicknameManager {

    private val nicknames: MutableMap<String, String> = mutableMapOf()

    fun load() {
        // putAll merges into the map: stored entries overwrite matching keys, and entries already
        // in memory are kept.
        nicknames.putAll(NicknameStorage.load())
    }

    fun getRaw(player: class_3222): String? =
        nicknames[player.method_5845()]

    fun getDisplayName(player: class_3222): String {
        return getRaw(player) ?: player.method_5477().string
    }

    fun getNickname(player: class_3222): class_2561 {
        val raw = nicknames[player.method_5845()] ?: player.method_5477().string
        return CustomColorParser.processAllFormats(raw)
    }

    fun setNickname(player: class_3222, nickname: String) {
        nicknames[player.method_5845()] = nickname
        NicknameStorage.save(nicknames)
        // Setting a nickname re-applies the team and then pushes a tab update. Resetting one
        // pushes only the tab update.
        WeightManager.applyTeam(player)
        TabListManager.pushDisplayNameUpdate(player)
    }

    fun resetNickname(player: class_3222) {
        nicknames.remove(player.method_5845())
        NicknameStorage.save(nicknames)
        TabListManager.pushDisplayNameUpdate(player)
    }
}
