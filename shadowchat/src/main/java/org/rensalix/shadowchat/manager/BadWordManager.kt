/*
 * Censors configured bad words in chat messages and escalates repeat offenses into warnings and
 * then a punishment command. filterMessage returns the censored text, the number of matches and
 * the original message. The caller passes that match count to handleBadWords. handleBadWords adds
 * the count to an in-memory counter keyed by player UUID. Counters are not saved, and they reset
 * to zero after a punishment. Until load has read the file, the default BadWordsConfig applies.
 */
package org.rensalix.shadowchat.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.io.writeText
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import org.rensalix.shadowchat.config.BadWordsConfig
import org.rensalix.shadowchat.utils.CustomColorParser
import java.util.UUID

object BadWordManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val configFile = FabricLoader.getInstance().configDir
        .resolve("shadowchat")
        .resolve("badwords.json")
        .toFile()

    private val playerOffenses = mutableMapOf<UUID, Int>()
    private var config = BadWordsConfig()

    fun load() {
        if (!configFile.exists()) {
            configFile.parentFile.mkdirs()
            configFile.writeText(gson.toJson(config))
        } else {
            try {
                // If parsing fails, the current config is kept. On the first load, that is the
                // default config.
                config = gson.fromJson(configFile.readText(), BadWordsConfig::class.java)
            } catch (_: Exception) {
            }
        }
    }

    fun filterMessage(message: String): Triple<String, Int, String> {
        if (!config.enabled) return Triple(message, 0, message)

        var filtered = message
        var found = 0

        config.badWords.forEach { word ->

            val regex = Regex("\\b${Regex.escape(word)}\\b", RegexOption.IGNORE_CASE)
            val matches = regex.findAll(filtered).count()

            if (matches > 0) {
                filtered = filtered.replace(regex, config.censorWord)
                found += matches
            }
        }

        return Triple(filtered, found, message)
    }

    fun handleBadWords(player: class_3222, offenseCount: Int) {
        if (offenseCount <= 0) return

        val previousOffenses = playerOffenses.getOrDefault(player.method_5667(), 0)
        val newOffenseTotal = previousOffenses + offenseCount
        playerOffenses[player.method_5667()] = newOffenseTotal

        val offensesPerWarning = config.warnings.offensesPerWarning
        val maxWarnings = config.warnings.maxWarnings

        // Warning levels come from integer division. For example, with offensesPerWarning = 3,
        // going from 2 offenses to 4 moves the level from 0 to 1, so one warning is sent. A single
        // message that jumps several levels still sends only one warning.
        val currentWarningLevel = previousOffenses / offensesPerWarning
        val newWarningLevel = newOffenseTotal / offensesPerWarning

        if (newWarningLevel > currentWarningLevel && newWarningLevel <= maxWarnings) {

            val warningMessage = config.messages.warningMessage.replace("%player%", player.method_5477().string)
            val formatted = CustomColorParser.processAllFormats(warningMessage)
            player.method_7353(formatted, false)
        }

        // With maxWarnings = 2 and offensesPerWarning = 3, a total of 9 gives level 3. The command
        // then runs on the server, the punishment message is broadcast to every player, and the
        // counter is reset to 0.
        if (newWarningLevel > maxWarnings) {

            val cmd = config.warnings.punishmentCommand.replace("%player%", player.method_5477().string)
            player.field_13995.method_3734().method_44252(
                player.field_13995.method_3739(),
                cmd
            )

            val broadcastMsg = config.messages.punishmentBroadcast.replace("%player%", player.method_5477().string)
            val formatted = CustomColorParser.processAllFormats(broadcastMsg)
            player.field_13995.method_3760().method_43514(formatted, false)

            playerOffenses[player.method_5667()] = 0
        }
    }
}
