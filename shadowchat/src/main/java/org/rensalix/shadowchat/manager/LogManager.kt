/*
 * Appends timestamped lines to per-day text files under the loader's config directory: one folder
 * holds chat and private messages, the other holds commands. Each public logging method first
 * checks its own config switch and returns quietly when it is off. It then builds one line that
 * starts with an HH:mm:ss time and hands it to writeLine. The file getters work out the date again
 * on every access, so writes move to a new file as soon as the local date changes.
 */
package org.rensalix.shadowchat.manager

import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.io.appendText
import kotlin.io.resolve

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_3222
import org.rensalix.shadowchat.config.ConfigManager

object LogManager {

    private val chatLogDir =
        FabricLoader.getInstance().configDir.resolve("shadowchat/chat_logs").toFile()

    private val commandLogDir =
        FabricLoader.getInstance().configDir.resolve("shadowchat/command_logs").toFile()

    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss")
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    init {
        chatLogDir.mkdirs()
        commandLogDir.mkdirs()
    }

    /**
     * Recomputed on every access rather than cached, so a long-running server starts a new
     * chat-<yyyy-MM-dd>.txt after midnight without restarting.
     */
    private val chatLogFile: File
        get() {
            val date = LocalDate.now().format(dateFormat)
            return chatLogDir.resolve("chat-$date.txt")
        }

    private val commandLogFile: File
        get() {
            val date = LocalDate.now().format(dateFormat)
            return commandLogDir.resolve("commands-$date.txt")
        }

    fun logChat(player: class_3222, message: String) {
        if (!ConfigManager.chatConfig.chatSystems.logMessages) return

        val time = LocalTime.now().format(timeFormat)
        val line = "[$time] [${player.method_5477().string}] $message"

        writeLine(chatLogFile, line)
    }

    /**
     * Shares the chat file and the logMessages switch with logChat, so private messages sit in the
     * same dated file as public chat lines.
     */
    fun logPrivate(sender: String, target: String, message: String) {
        if (!ConfigManager.chatConfig.chatSystems.logMessages) return

        val time = LocalTime.now().format(timeFormat)
        val line = "[$time] [msg -> $sender -> $target] $message"

        writeLine(chatLogFile, line)
    }

    /**
     * For input " /Home set base", raw becomes "Home set base" and base becomes "home". An ignore
     * entry "HOME" matches because the comparison ignores case. With logArguments off the line
     * ends in "/home"; with it on, it ends in "/Home set base" in the original case.
     */
    fun logCommand(source: class_2168, command: String) {
        if (!ConfigManager.chatConfig.chatSystems.commandLogs) return

        val cfg = ConfigManager.chatConfig.commandLogs

        val raw = command.trim().removePrefix("/")
        if (raw.isBlank()) return

        // Base command (strip "/" + args)
        val base = raw.substringBefore(" ").lowercase()

        // Ignore filter (base command only)
        if (cfg.ignoredCommands.any { it.equals(base, ignoreCase = true) }) return

        // The safe cast yields null for any source that is not this player type; those sources are
        // treated as console.
        val player = source.method_9228() as? class_3222

        // If it's not a player, we only log it if console logging is enabled
        if (player == null && !cfg.logConsoleCommands) return

        val time = LocalTime.now().format(timeFormat)

        // Non-player sources take their name from the source itself and get the fixed id
        // "console".
        val actorName = player?.method_5477()?.string ?: source.method_9214()
        val actorId = player?.method_5845() ?: "console"

        // Arguments filter = strip after removing "/"
        val loggedCommand =
            if (cfg.logArguments) raw
            else base

        val line = "[$time] [$actorName/$actorId] /$loggedCommand"

        writeLine(commandLogFile, line)
    }

    /**
     * mkdirs runs again here, so a directory deleted after init is recreated. Each call opens,
     * appends to and closes the file. Any exception is caught and printed, so a failed write never
     * reaches the caller.
     */
    private fun writeLine(file: File, text: String) {
        try {
            file.parentFile.mkdirs()
            file.appendText("$text\n")
        } catch (e: Exception) {
            println("[ShadowChat] Failed to write log: ${e.message}")
        }
    }
}
