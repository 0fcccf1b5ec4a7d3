/*
 * Drives the public API on the Rules test server. Each test joins players, registers listeners or
 * channels, then replays chat with Rules.run or Rules.capture and reads each player's lines with
 * of(). The api instance is shared across tests, so every listener is removed in a finally block.
 */
package org.rensalix.shadowchat

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.shadowchat.api.ChatChannel
import org.rensalix.shadowchat.api.ChatPreEvent
import org.rensalix.shadowchat.api.ShadowChat
import org.rensalix.shadowchat.api.ShadowChatListener

/** The public API and its chat events, and the rules of DefaultShadowChatAPI, on the rules server. */
class ApiJobsTest {
    /**
     * Touching Rules first makes Kotlin initialise that object before ShadowChat.get() runs. The
     * lambda ignores Rules itself.
     */
    private val api = Rules.let { ShadowChat.get() }

    /**
     * Builds a listener that passes each pre event to onPre and records the plain string of every
     * formatted post line. Callers that don't care about posts get a throwaway list.
     */
    private fun listener(onPre: (ChatPreEvent) -> Unit, posts: MutableList<String> = mutableListOf()) = object : ShadowChatListener {
        override fun onChatPre(ctx: ChatPreEvent) = onPre(ctx)
        override fun onChatPost(sender: class_3222, formatted: class_2561) { posts += formatted.string }
    }

    @Test
    fun `chat listeners may cancel, rewrite, override or bypass, and post events fire`() {
        Rules.join("Api1")
        val posts = mutableListOf<String>()
        // Each message tests one listener power. cancel drops the line, message rewrites the text,
        // overrideFormatted replaces the whole formatted line, and bypassFilters lets a word
        // through that the filter would otherwise censor.
        val l = listener({ ev ->
            when (ev.message) {
                "secret" -> ev.cancel = true
                "rewrite" -> ev.message = "rewritten"
                "fancy" -> ev.overrideFormatted = class_2561.method_43470("FANCY")
                "noob" -> ev.bypassFilters = true
            }
        }, posts)
        api.addListener(l)
        try {
            val out = Rules.run("Api1: secret", "Api1: rewrite", "Api1: fancy", "Api1: noob").of("Api1")
            // "secret" yields no line. posts must equal out exactly, so a post event fires only
            // for delivered lines and carries their final text.
            assertEquals(listOf(" Api1 ➤ rewritten", "FANCY", " Api1 ➤ noob"), out)
            assertEquals(out, posts)
        } finally {
            api.removeListener(l)
        }
    }

    @Test
    fun `the api formats, sets nicknames and nametags, and sends raw text with placeholders`() {
        val p = Rules.join("Api2")
        // .string drops the &a colour. %server:max_players% resolves to 20 on the rules server.
        assertEquals("Hi Api2 of 20", api.parseWithPlaceholders(p.method_5671(), "&aHi %player:name% of %server:max_players%").string)
        assertTrue(api.setNickname(p, "&bNick"))
        assertEquals("&bNick", api.getNicknameRaw(p))
        // The nickname's colour code is not part of the plain string.
        assertEquals(" Nick ➤ yo", api.formatPlayerChat(p, "yo").string)
        api.setNametagPrefix(p, class_2561.method_43470("[VIP] "))
        // The nametag prefix is read back from the scoreboard team found under the player's name.
        assertEquals("[VIP] ", Rules.server.method_3845().method_1164("Api2")!!.getPrefix().string)
        api.setNickname(p, null)
        assertNull(api.getNicknameRaw(p))
        // The expected online count is read from the server's player list, so it holds however
        // many players earlier tests left joined.
        val out = Rules.capture { api.sendRawTo(p, "<#ff0000>%player:name%</#> online: %server:online%") }
        assertEquals(listOf("Api2 online: ${Rules.server.method_3760().method_14571().size}"), out.of("Api2"))
    }

    @Test
    fun `sendChatFrom stops on a cancelling listener, survives a throwing one and honours overrideFormatted`() {
        val p = Rules.join("Api3")
        val seen = mutableListOf<String>()
        // The throwing listener is added first. The recording listener must still see every
        // message after it.
        val throwing = listener({ error("boom") })
        val recording = listener({ ev -> seen += ev.message; if (ev.message == "stop") ev.cancel = true
            if (ev.message == "over") ev.overrideFormatted = class_2561.method_43470("OVER") })
        api.addListener(throwing)
        api.addListener(recording)
        try {
            // A cancel makes sendChatFrom return false.
            assertFalse(api.sendChatFrom(p, "stop"))
            assertEquals(listOf("OVER"), Rules.capture { assertTrue(api.sendChatFrom(p, "over")) }.of("Api3"))
            val out = Rules.capture { assertTrue(api.sendChatFrom(p, "noob", bypassFilters = true)) }
            assertEquals(listOf(" Api3 ➤ noob"), out.of("Api3"))
            // All three messages reached the recording listener despite the exception thrown
            // before it.
            assertEquals(listOf("stop", "over", "noob"), seen)
        } finally {
            api.removeListener(throwing)
            api.removeListener(recording)
        }
    }

    @Test
    fun `channels check their permission, reach only their audience and unknown ids route nothing`() {
        val a = Rules.join("ChanA")
        val b = Rules.join("ChanB")
        Rules.join("ChanC")
        // The audience is the sender plus ChanB, so ChanC must get nothing.
        api.registerChannel(object : ChatChannel {
            override val id = "Staff"
            override val permission = "shadowchat.channel.staff"
            override fun format(sender: class_3222, content: String) = class_2561.method_43470("[staff] $content")
            override fun audience(server: MinecraftServer, sender: class_3222) = listOf(sender, b)
        })
        // Without the channel permission the send is refused.
        assertFalse(api.sendToChannel("staff", a, "no"))
        Rules.run("lp user ChanA permission set shadowchat.channel.staff")
        // Channel ids match regardless of case: the channel is registered as Staff and found as
        // STAFF and staff.
        val out = Rules.capture { assertTrue(api.sendToChannel("STAFF", a, "hello")) }
        // Lines in out begin with the receiving player's name in brackets. Filtering on "staff"
        // keeps only the channel lines.
        assertEquals(listOf("[ChanA] [staff] hello", "[ChanB] [staff] hello"), out.out.lines().filter { "staff" in it })
        assertFalse(api.sendToChannel("guild", a, "x"))
        // Once unregistered, the id routes nothing.
        api.unregisterChannel("staff")
        assertFalse(api.sendToChannel("staff", a, "x"))
    }
}
