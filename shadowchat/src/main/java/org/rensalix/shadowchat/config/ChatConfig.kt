package org.rensalix.shadowchat.config

/**
 * Complete plugin configuration.
 * All sub-objects have defaults.
 */
data class ChatConfig(
    val displayName: String = "<#00FF00>%player:name%</#>",
    val chatFormat: String = "%luckperms:prefix% \${display_name} <#AAAAAA>➤</#> \${message}",
    val joinMessage: String = "<#FFD700>%player:name% joined the server!</#>",
    val leaveMessage: String = "<#FFD700>%player:name% left the server!</#>",
    val baseDeath: String = "<#424242>☠</#> <#a9a9a9>\${default_message}</#>",
    val commandFormats: CommandFormats = CommandFormats(),
    val advancementFormats: AdvancementFormats = AdvancementFormats(),
    val joinLeaveMessages: JoinLeaveMessagesConfig = JoinLeaveMessagesConfig(),
    val deathMessage: DeathMessageConfig = DeathMessageConfig(),
    val mentionFormats: MentionFormats = MentionFormats(),
    val nameTag: NameTagConfig = NameTagConfig(),
    val chatSystems: ChatSystems = ChatSystems(),
    val rankFormats: List<RankFormat> = emptyList(),
    val spam: SpamConfig = SpamConfig(),
    val tab: TabListConfig = TabListConfig(),
    val tabSettings: TabSettings = TabSettings(),
    val joinMotd: JoinMotdConfig = JoinMotdConfig(),
    val commandLogs: CommandLogConfig = CommandLogConfig(),
)
