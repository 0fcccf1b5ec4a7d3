/*
 * Checks server event handling end to end. Every test starts a fresh server in a new game dir
 * through launch, with a script of console lines and, optionally, config files written first. It
 * then reads what each player or the console was sent through Run.of. Launches share no state, so
 * the same player names can recur.
 */
package org.rensalix.shadowchat

import java.time.LocalDate
import kotlin.io.path.exists
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Server events: join, leave, death, advancement, command log, tab list, teams, announcements. */
class ServerEventJobsTest {

    @Test
    fun `join sends the motd with the held-back join line, tab and team`() {
        val run = launch("join Alex", "join Steve", "wait 11", "teams")
        val steve = run.of("Steve")
        // indexOf is -1 for a missing line, so this range check fails both when Welcome is absent
        // and when it comes after the join line.
        assertTrue(steve.indexOf("Welcome, Steve!") in 0 until steve.indexOf("Steve joined the server!"), run.out)
        // Alex joined first yet gets Steve's join line before his own Welcome, so a motd is not
        // sent at the moment of joining.
        assertTrue(run.of("Alex").indexOf("Steve joined the server!") < run.of("Alex").indexOf("Welcome, Alex!"))
        assertEquals(1, run.of("Alex").count { "Steve joined" in it }, run.out)
        assertTrue(steve.any { it.startsWith("tab header: ShadowChat") })
        assertTrue(run.of("console").any { it.startsWith("team slp_9999") && it.endsWith("members [Steve]") }, run.out)
    }

    @Test
    fun `leave broadcasts the leave line`() {
        val run = launch("join Steve", "join Alex", "leave Steve")
        assertEquals(listOf("Steve left the server!"), run.of("Alex").filter { "Steve left" in it })
    }

    @Test
    fun `vanilla join and leave lines show only for a blank message with useVanillaIfBlank, and none when off`() {
        fun lines(config: String) = launch("join Alex", "join Steve", "leave Steve", files = mapOf("chat_config.json" to config))
            .of("Alex").filter { "Steve joined" in it || "Steve left" in it }
        // A vanilla line appears only when the messages are enabled, the message is blank and
        // useVanillaIfBlank is on. The second case shows that useVanillaIfBlank is on by default.
        assertEquals(emptyList<String>(), lines("""{"joinLeaveMessages": {"enabled": false, "useVanillaIfBlank": true}}"""))
        assertEquals(listOf("Steve joined the game", "Steve left the game"), lines("""{"joinMessage": "", "leaveMessage": ""}"""))
        assertEquals(emptyList<String>(), lines("""{"joinMessage": "", "leaveMessage": "",
            "joinLeaveMessages": {"enabled": true, "useVanillaIfBlank": false}}"""))
    }

    @Test
    fun `death lines follow baseDeath, the disabled switch and the blank rule`() {
        assertTrue("☠ Steve hit the ground too hard" in launch("join Steve", "die Steve fall").of("Steve"))
        val off = launch("join Steve", "die Steve", files = mapOf("chat_config.json" to """{"deathMessage": {"enabled": false}}"""))
        assertFalse(off.out.contains("died"))
        val blank = launch("join Steve", "die Steve", files = mapOf("chat_config.json" to """{"baseDeath": ""}"""))
        // A blank baseDeath falls back to the vanilla Steve died line.
        assertTrue("Steve died" in blank.of("Steve"), blank.out)
    }

    @Test
    fun `advancements use the configured templates, or the vanilla line when disabled`() {
        // The same challenge is completed twice but yields a single line.
        val run = launch("join Steve", "advance Steve challenge Free the End", "advance Steve challenge Free the End")
        assertEquals(listOf("Steve has completed the challenge [Free the End]!"), run.of("Steve").filter { "challenge" in it })
        val off = launch("join Steve", "advance Steve task Stone Age",
            files = mapOf("chat_config.json" to """{"advancementFormats": {"enabled": false}}"""))
        assertTrue("Steve has made the advancement Stone Age" in off.of("Steve"), off.out)
    }

    @Test
    fun `the command log follows ignoredCommands, logArguments and logConsoleCommands`() {
        fun log(run: Run) = run.file("command_logs/commands-${LocalDate.now()}.txt")
        val lines = arrayOf("join Steve", "Steve: /spychat on", "Steve: /warp home", "say hi")
        val default = log(launch(*lines))
        // By default a line holds the player's name, a 36-character id, and the command with its
        // arguments.
        assertTrue(Regex("""\[Steve/[0-9a-f-]{36}] /spychat on""").containsMatchIn(default), default)
        // The changed run below logs /warp, so by default it is left out by ignoredCommands.
        assertFalse("warp" in default || "console" in default, default)
        val changed = log(launch(*lines, files = mapOf("chat_config.json" to
            """{"commandLogs": {"logConsoleCommands": true, "logArguments": false, "ignoredCommands": []}}""")))
        // With logArguments false only the command name is kept, and console commands are marked
        // Server/console.
        assertTrue("/spychat\n" in changed && "/warp\n" in changed && "[Server/console] /say\n" in changed, changed)
    }

    @Test
    fun `tab header, footer and entries follow the config and refresh every autoRefreshTicks`() {
        val run = launch("join Steve", "wait 5", files = mapOf("chat_config.json" to
            """{"tab": {"header": ["Hi %player:name%"], "footer": ["%server:online% online"], "playerFormat": "[x] %name%"},
               "tabSettings": {"autoRefreshTicks": 5}}"""))
        // With autoRefreshTicks 5 and a wait of 5, the header and footer go out twice: once on
        // join and once on one refresh.
        assertEquals(2, run.of("Steve").count { it == "tab header: Hi Steve / footer: 1 online" }, run.out)
        assertTrue("tab entry Steve: [x] Steve" in run.of("Steve"))
    }

    @Test
    fun `teams sort by group weight, then meta weight`() {
        val run = launch("lp group admin setweight 100", "lp user Alex parent add admin", "lp user Alex meta set weight 5",
            "lp user Steve meta set weight 50", "join Bob", "join Steve", "join Alex", "teams")
        // Alex leads on group weight 100 even though Steve's meta weight of 50 beats Alex's 5.
        // Steve then beats Bob, who has no weight.
        assertEquals(listOf("Alex", "Steve", "Bob"), run.of("console").filter { it.startsWith("team ") }
            .map { it.substringAfter("members [").removeSuffix("]") }, run.out)
        // Alex's group weight of 100 gives slp_9899, against slp_9999 for a player with no weight.
        // A higher weight therefore gives a lower number.
        assertTrue(run.of("console").any { it.startsWith("team slp_9899") && it.endsWith("[Alex]") })
    }

    @Test
    fun `announcements go to everyone every intervalSeconds`() {
        val run = launch("join Steve", "wait 25", files = mapOf("announcements.json" to
            """{"announcements": [{"id": "a", "enabled": true, "intervalSeconds": 1, "lines": ["<#55ffff>Vote</#> now", " "]}]}"""))
        assertEquals(1, run.of("Steve").count { it == "Vote now" }, run.out)
        assertTrue(run.config.resolve("announcements.json").exists())
    }
}
