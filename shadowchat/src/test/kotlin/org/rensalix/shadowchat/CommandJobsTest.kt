/*
 * Tests the commands end to end. Each test scripts permission grants, joins, console commands and
 * player commands through launch. It then checks the replies each player gets, the raw colour
 * output and the files the run writes. The files map seeds a config before the run.
 */
package org.rensalix.shadowchat

import java.time.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The commands. */
class CommandJobsTest {
    /**
     * The name-based UUID of "OfflinePlayer:" plus the name. That is how offline-mode servers key
     * players, so it finds per-player files.
     */
    private fun uuid(name: String) = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

    @Test
    fun `broadcast and bc need shadowchat broadcast`() {
        // The console broadcast needs no permission. Steve's first /bc gets the unknown-command
        // reply, and the same /bc works after the grant.
        val run = launch("join Steve", "broadcast Server restart", "Steve: /bc hi",
            "lp user Steve permission set shadowchat.broadcast", "Steve: /bc hi")
        assertTrue("[Broadcast] Server restart" in run.of("Steve"), run.out)
        assertTrue("Unknown or incomplete command: bc hi" in run.of("Steve"))
        assertTrue("[Broadcast] hi" in run.of("Steve"))
        // 255;204;0 is the ANSI form of the colour #ffcc00 used for the broadcast prefix.
        assertTrue("\u001B[38;2;255;204;0m[Broadcast]" in run.raw)
    }

    @Test
    fun `api listeners hear msg, r and bc, but not a console msg`() {
        // launchListening also returns the API events heard. /r works only because Alex has
        // shadowchat.reply. A console bc is heard, but a console msg is not.
        val (run, heard) = launchListening("lp user Alex permission set shadowchat.reply", "join Steve", "join Alex",
            "Steve: /msg Alex hi", "Alex: /r yo", "bc all", "msg Alex from console")
        assertEquals(listOf("onPrivateMessage [hi]", "onPrivateMessage [yo]", "onBroadcast [all]"),
            heard.filter { it.startsWith("onPrivateMessage") || it.startsWith("onBroadcast") }, run.out)
    }

    @Test
    fun `nick sets, keeps across a rejoin and resets`() {
        val run = launch("lp user Steve permission set shadowchat.nick", "lp user Steve permission set shadowchat.nick.reset",
            "join Steve", "Steve: /nick &bStevie", "leave Steve", "join Steve", "Steve: hi", "Steve: /nick reset", "Steve: hi")
        assertTrue("[ShadowChat] Nickname set to: Stevie." in run.of("Steve"), run.out)
        // The tab list shows the nickname after the rejoin, so it persisted while Steve was
        // offline.
        assertTrue("tab entry Steve:  Stevie" in run.of("Steve"))
        assertEquals(listOf(" Stevie ➤ hi", " Steve ➤ hi"), run.of("Steve").filter { it.endsWith("➤ hi") })
        // After the reset the file holds an empty object, with no entry left for Steve.
        assertEquals("{}", run.file("data/nicknames.json"))
    }

    @Test
    fun `spies get private messages unless the sender has the spy bypass`() {
        // Bob holds shadowchat.spy.bypass, so Alex's spy view shows Steve's message to Bob but not
        // Bob's reply. After /spychat off nothing more arrives.
        val run = launch("lp user Alex permission set shadowchat.spy", "lp user Bob permission set shadowchat.spy.bypass",
            "join Steve", "join Alex", "join Bob", "Alex: /spychat", "Steve: /msg Bob one", "Bob: /msg Steve two", "Alex: /spychat off")
        assertEquals(listOf("[ShadowChat] SpyChat enabled.", "[Spy] Steve → Bob: one", "[ShadowChat] SpyChat disabled."),
            run.of("Alex").filter { "Spy" in it }, run.out)
    }

    @Test
    fun `msg is formatted, logged, linked for replies and blocked by ignores both ways`() {
        // The seeded msgReceived format changes only the receiver's line. The sender keeps "You
        // whisper to". /tell and /w act as /msg, and /r answers Bob's last partner.
        val run = launch("lp user Bob permission set shadowchat.reply", "lp user Bob permission set shadowchat.ignore",
            "join Steve", "join Bob", "Steve: /tell Bob hi", "Bob: /r hello", "Bob: /ignore Steve", "Steve: /w Bob again",
            "Bob: /msg Steve sorry", files = mapOf("chat_config.json" to
                """{"commandFormats": {"msgReceived": "%sender% -> %receiver%: %message%"}}"""))
        assertTrue("Steve -> Bob: hi" in run.of("Bob"), run.out)
        assertTrue("You whisper to Bob: hi" in run.of("Steve"))
        assertTrue("Bob -> Steve: hello" in run.of("Steve"))
        // Ignoring blocks both ways. The ignored sender is told why, and the ignorer is told how
        // to undo it.
        assertTrue("[ShadowChat] You can't message Bob because they ignore you." in run.of("Steve"))
        assertTrue("[ShadowChat] You are ignoring Steve. Use /ignore Steve to unignore." in run.of("Bob"))
        // The reply is logged under the same msg tag as a /msg, naming sender then receiver.
        assertTrue(run.file("chat_logs/chat-${LocalDate.now()}.txt").contains("[msg -> Bob -> Steve] hello"))
    }

    @Test
    fun `reply answers the last partner, or says there is none or that they left`() {
        // The first /r finds no partner. After Alex's message, /reply reaches him. Once he has
        // left, /replay, also accepted, reports him offline.
        val run = launch("lp user Steve permission set shadowchat.reply", "join Steve", "join Alex",
            "Steve: /r anyone?", "Alex: /msg Steve hey", "Steve: /reply hi Alex", "leave Alex", "Steve: /replay still there?")
        assertEquals(listOf("[ShadowChat] No one to reply to.", "You whisper to Alex: hi Alex",
            "[ShadowChat] That player is no longer online."), run.of("Steve").filter { it.startsWith("[ShadowChat]") || "You whisper" in it }, run.out)
    }

    @Test
    fun `me and say are formatted, skip players who ignore the sender and are logged`() {
        // /me and /say skip Alex, who ignores Steve. Console say still reaches him and is shown as
        // sent by Server.
        val run = launch("lp user Alex permission set shadowchat.ignore", "join Steve", "join Alex", "join Bob",
            "Alex: /ignore Steve", "Steve: /me waves", "Steve: /say hi all", "say from console")
        assertTrue("* Steve waves" in run.of("Bob"), run.out)
        assertTrue("Steve ↔ hi all" in run.of("Bob"))
        assertTrue("Server ↔ from console" in run.of("Alex"))
        assertFalse(run.of("Alex").any { "waves" in it || "hi all" in it })
        val log = run.file("chat_logs/chat-${LocalDate.now()}.txt")
        assertTrue("[Steve] waves" in log && "[Steve] hi all" in log, log)
    }

    @Test
    fun `ignore toggles, lists, clears and is stored per player`() {
        // Grants shadowchat.ignore, shadowchat.ignore.list and shadowchat.ignore.clear.
        val perms = listOf("", ".list", ".clear").map { "lp user Steve permission set shadowchat.ignore$it" }
        // /ignore toggles: the second /ignore Bob removes him, so the list then holds Alex alone.
        // After clear, ignoring Alex again leaves just him stored.
        val run = launch(perms + listOf("join Steve", "join Alex", "join Bob", "Steve: /ignore Alex", "Steve: /ignore Bob",
            "Steve: /ignore Bob", "Steve: /ignore list", "Steve: /ignore Steve", "Steve: /ignore clear", "Steve: /ignore list",
            "Steve: /ignore Alex"))
        assertTrue("[ShadowChat] You stopped ignoring Bob." in run.of("Steve"), run.out)
        assertTrue("[ShadowChat] Ignored (1): Alex" in run.of("Steve"))
        assertTrue("[ShadowChat] You cannot ignore yourself." in run.of("Steve"))
        assertTrue("[ShadowChat] Your ignore list has been cleared." in run.of("Steve"))
        assertTrue("[ShadowChat] You are not ignoring anyone." in run.of("Steve"))
        // The ignore file is named by Steve's UUID. It stores each ignored player's UUID with
        // their last known name.
        val stored = run.file("data/player/ignore/${uuid("Steve")}.json")
        assertTrue(uuid("Alex").toString() in stored && "\"lastKnownName\": \"Alex\"" in stored, stored)
    }

    @Test
    fun `prefix commands work under every alias`() {
        val perms = listOf("list", "active", "equip", "unequip", "toggle", "clear", "info")
            .map { "lp user Steve permission set shadowchat.prefix.$it" }
        // /tag and /tags run the same prefix commands as /prefix. grant, set, revoke and reload
        // are issued from the console.
        val run = launch(perms + listOf("join Steve", "prefix grant Steve elite", "prefix grant Steve master", "Steve: /tag equip elite",
            "Steve: /tags active", "Steve: /prefix toggle master", "Steve: /prefix unequip elite", "Steve: /prefix info elite",
            "prefix set Steve elite silent", "Steve: /prefix active", "Steve: /prefix clear", "prefix revoke Steve elite",
            "Steve: /prefix list", "Steve: /prefix equip nope", "prefix reload"))
        val steve = run.of("Steve")
        assertTrue("[ShadowChat] Equipped prefix elite." in steve, run.out)
        assertTrue("[ShadowChat] Active prefixes (1): [Elite] (elite)" in steve)
        assertTrue("[ShadowChat] Equipped prefix master." in steve)
        assertTrue("[ShadowChat] Unequipped prefix elite." in steve)
        assertTrue("[ShadowChat] ID: elite | Description: Reward for winning an event | Priority: 50 | Permission: -" in steve)
        // The same line appears twice: once after equipping elite, and again after the console
        // set, which leaves elite as the only active prefix although master had been toggled on.
        assertEquals(2, steve.count { it == "[ShadowChat] Active prefixes (1): [Elite] (elite)" })
        assertTrue("[ShadowChat] Your active prefixes have been cleared." in steve)
        assertTrue("[ShadowChat] Prefix elite was removed from you." in steve)
        assertTrue("[ShadowChat] Available prefixes (1): [Master] (master)" in steve)
        assertTrue("[ShadowChat] Unknown prefix: nope." in steve)
        assertTrue("[ShadowChat] Prefixes config reloaded." in run.of("console"))
    }

    @Test
    fun `completion suggests prefix ids, spychat states and player names`() {
        // "complete Name: text" asks for tab completions of the typed text. /prefix equip offers
        // the granted ids, "o" offers both spychat states, and "A" offers Alex.
        val run = launch("lp user Steve permission set shadowchat.prefix.equip", "lp user Steve permission set shadowchat.spy",
            "join Steve", "join Alex", "prefix grant Steve elite", "prefix grant Steve master",
            "complete Steve: /prefix equip ", "complete Steve: /spychat o", "complete Steve: /msg A", "complete Alex: /spych")
        assertTrue("[Steve] suggestions: elite, master" in run.out.lines(), run.out)
        assertTrue("[Steve] suggestions: off, on" in run.out.lines())
        assertTrue("[Steve] suggestions: Alex" in run.out.lines())
        // Alex lacks shadowchat.spy, so /spychat is not offered and his suggestions line is empty.
        assertTrue("[Alex] suggestions: " in run.out.lines())
    }
}
