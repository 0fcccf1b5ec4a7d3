/*
 * Checks startup, config merging, reload and saving on stop, each on a fresh launch. Config files
 * are written before start and read back from Run.config after the script ends. The asserts
 * therefore see what the server left on disk.
 */
package org.rensalix.shadowchat

import com.google.gson.JsonParser
import kotlin.io.path.exists
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Start, config merge, reload, save on stop. */
class StartJobsTest {

    @Test
    fun `start writes the default configs and two players see the formatted chat line`() {
        val run = launch("join Steve", "join Alex", "Steve: hello")
        for (name in listOf("chat_config.json", "messages.json", "prefixes.json", "badwords.json", "announcements.json")) {
            assertTrue(run.config.resolve(name).exists(), name)
        }
        for (who in listOf("Steve", "Alex")) {
            // The default format begins with the %luckperms:prefix% placeholder, and with no
            // prefix set it leaves the leading space before Steve.
            assertTrue(" Steve ➤ hello" in run.of(who), run.out)
        }
    }

    @Test
    fun `config merge fills, prunes and migrates, and leaves a broken file alone`() {
        val run = launch("stop", files = mapOf(
            "chat_config.json" to """{"joinMessage": "hi", "bogus": 1, "commandLogs": {"enabled": false}}""",
            "prefixes.json" to "{ broken",
            "messages.json" to """{"nickSet": "set!", "stale": "x"}"""))
        val chat = JsonParser.parseString(run.file("chat_config.json")).asJsonObject
        assertEquals("hi", chat["joinMessage"].asString)
        assertTrue(chat.has("leaveMessage"))
        assertFalse(chat.has("bogus"))
        // The old commandLogs.enabled false moves to chatSystems.commandLogs instead of staying
        // where it was.
        assertFalse(chat["commandLogs"].asJsonObject.has("enabled"))
        assertFalse(chat["chatSystems"].asJsonObject["commandLogs"].asBoolean)
        // The unparsable prefixes.json stays exactly as written.
        assertEquals("{ broken", run.file("prefixes.json"))
        val messages = JsonParser.parseString(run.file("messages.json")).asJsonObject
        assertEquals("set!", messages["nickSet"].asString)
        assertTrue(messages.has("nickReset"))
        assertFalse(messages.has("stale"))
    }

    @Test
    fun `prefixes json entries are merged and pruned, and a broken chat config or messages file is not saved over`() {
        val run = launch("stop", files = mapOf(
            "chat_config.json" to "[1, 2]",
            "messages.json" to """{"nickSet": "set!"""",
            "prefixes.json" to """{"prefixes": [{"id": "vip", "foo": 1}], "old": true}"""))
        // [1, 2] parses but is not an object, so, like the truncated messages file, it is left as
        // it was.
        assertEquals("[1, 2]", run.file("chat_config.json"))
        assertEquals("""{"nickSet": "set!"""", run.file("messages.json"))
        val prefixes = JsonParser.parseString(run.file("prefixes.json")).asJsonObject
        // Merging reaches into array entries: vip gains enabled true and loses foo, while the
        // top-level old is pruned.
        assertFalse(prefixes.has("old"))
        val vip = prefixes["prefixes"].asJsonArray.single().asJsonObject
        assertEquals("vip", vip["id"].asString)
        assertTrue(vip["enabled"].asBoolean)
        assertFalse(vip.has("foo"))
    }

    @Test
    fun `schat reload applies the edited config and resends the motd`() {
        lateinit var config: java.nio.file.Path
        // The sequence runs lazily as the launcher reads lines, so the file edit happens after
        // wait 11. config is already set by then, because setup runs before the launcher starts.
        val lines = sequence {
            yield("join Steve")
            yield("wait 11")
            val file = config.resolve("chat_config.json")
            // Swapping the default format for ${display_name} says makes the reload's effect
            // visible in Steve's next chat line.
            file.writeText(file.toFile().readText().replace("%luckperms:prefix% \${display_name} <#AAAAAA>➤</#>", "\${display_name} says"))
            yield("schat reload")
            yield("Steve: hi")
        }
        val run = launchWith(lines.asIterable()) { config = it }
        assertTrue("[ShadowChat] Config & messages reloaded." in run.of("console"), run.out)
        assertTrue("Steve says hi" in run.of("Steve"), run.out)
        // Welcome appears twice: once on join and once resent by the reload.
        assertEquals(2, run.of("Steve").count { it == "Welcome, Steve!" })
    }

    @Test
    fun `prefix state and configs are saved on stop`() {
        val run = launch("join Steve", "prefix grant Steve elite", "stop")
        // The state file is named by the id the test derives from OfflinePlayer:Steve.
        val uuid = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Steve".toByteArray())
        val state = JsonParser.parseString(run.file("data/player/prefixes/$uuid.json")).asJsonObject
        assertEquals("elite", state["owned"].asJsonArray.single().asString)
        assertTrue(run.config.resolve("prefixes.json").exists() && run.config.resolve("chat_config.json").exists())
    }
}
