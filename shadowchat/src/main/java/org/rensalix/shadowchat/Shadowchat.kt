/*
 * Bootstraps the mod at load time. It loads persisted settings and manager data, registers
 * commands and chat event handlers, and starts the periodic helpers. It then hooks two server
 * lifecycle events: on server start it hands a DefaultShadowChatAPI bound to that server to
 * ShadowChat, and on server stop it writes prefix and config state back. Until the start callback
 * has run, ShadowChat.get() throws unless something else called ShadowChat.initialize first.
 */
package org.rensalix.shadowchat

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents

import org.rensalix.shadowchat.api.ShadowChat
import org.rensalix.shadowchat.api.impl.DefaultShadowChatAPI
import org.rensalix.shadowchat.command.ChatCommands
import org.rensalix.shadowchat.command.IgnoreCommand
import org.rensalix.shadowchat.command.NickCommand
import org.rensalix.shadowchat.command.PrefixCommand
import org.rensalix.shadowchat.command.ReplyCommand
import org.rensalix.shadowchat.command.SpyChatCommand
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.config.PrefixConfigManager
import org.rensalix.shadowchat.events.ChatEventHandler
import org.rensalix.shadowchat.manager.AnnouncementManager
import org.rensalix.shadowchat.manager.BadWordManager
import org.rensalix.shadowchat.manager.NicknameManager
import org.rensalix.shadowchat.manager.PrefixManager
import org.rensalix.shadowchat.utils.RunLater
import org.rensalix.shadowchat.utils.TabAutoRefresher

/**
 * Used by Fabric as a ModInitializer entry point. onInitialize runs once during mod loading,
 * before any MinecraftServer exists, which is why API setup is deferred to the server-started
 * callback.
 */
class Shadowchat : ModInitializer {
    override fun onInitialize() {
        // Load configs first
        ConfigManager.load()
        MessageManager.load()
        PrefixConfigManager.load()
        NicknameManager.load()
        BadWordManager.load()

        // Register commands and event handlers
        ChatCommands.register()
        ChatEventHandler.register()
        NickCommand.register()
        SpyChatCommand.register()
        ReplyCommand.register()
        PrefixCommand.register()

        TabAutoRefresher.init()
        AnnouncementManager.init()
        RunLater.init()
        // IgnoreCommand registers through the command registration callback
        CommandRegistrationCallback.EVENT.register { dispatcher, reg, env ->
            IgnoreCommand.register(dispatcher)
        }

        // Initialize API when the server has actually started
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            ShadowChat.initialize(server, DefaultShadowChatAPI(server))
        }

        // Persist state on shutdown
        ServerLifecycleEvents.SERVER_STOPPED.register {
            PrefixManager.saveAll()
            PrefixConfigManager.save()
            ConfigManager.save()
        }
    }
}
