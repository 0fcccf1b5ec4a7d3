/*
 * Calls the chat managers directly on the one shared Rules server rather than on a fresh launch
 * per test. That server's state outlives each test, so every test joins players under its own
 * names and restores any global config it swaps, in a finally block. Rules.capture clears the
 * buffer, runs the block, then calls server.runTasks(), and Run.of splits the printed output by
 * recipient. Permissions are granted by lp console lines sent through Rules.run.
 */
package org.rensalix.shadowchat

import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.shadowchat.config.Announcement
import org.rensalix.shadowchat.config.ConfigManager
import org.rensalix.shadowchat.config.MessageManager
import org.rensalix.shadowchat.config.SpamConfig
import org.rensalix.shadowchat.manager.AnnouncementManager
import org.rensalix.shadowchat.manager.BadWordManager
import org.rensalix.shadowchat.manager.IgnoreManager
import org.rensalix.shadowchat.manager.ReplyManager
import org.rensalix.shadowchat.manager.SpamManager
import org.rensalix.shadowchat.manager.SpyManager
import org.rensalix.shadowchat.utils.FormatPermissionFilter

/** The rules the chat jobs rest on, called directly on the rules server. */
class ManagerRulesTest {

    @Test
    fun `bad words warn every offensesPerWarning, punish past maxWarnings and then start over`() {
        val p = Rules.join("Bad1")
        // Three calls of 2 offences each give one warning apiece, so six offences make three
        // warnings.
        val warnings = Rules.capture { repeat(3) { BadWordManager.handleBadWords(p, 2) } }
        assertEquals(3, warnings.of("Bad1").count { "received a warning" in it })
        // Two more single offences go past the warning limit and end in a line starting with
        // Disconnected: .
        val punished = Rules.capture { BadWordManager.handleBadWords(p, 1); BadWordManager.handleBadWords(p, 1) }
        assertTrue(punished.of("Bad1").any { it.startsWith("Disconnected: ") }, punished.out)
        // The count has started over, so one more offence prints nothing.
        assertTrue(Rules.capture { BadWordManager.handleBadWords(p, 1) }.out.isEmpty())
        // The Triple holds the masked text, the match count and the original text. NOOB and noob
        // both match, and the four-letter word becomes five stars.
        assertEquals(Triple("a ***** B *****", 2, "a NOOB B noob"), BadWordManager.filterMessage("a NOOB B noob"))
        // noobs gives 0 matches, so a listed word inside a longer word is not caught.
        assertEquals(0, BadWordManager.filterMessage("noobs").second)
    }

    @Test
    fun `spam blocks past maxMessages in the window and warns at most once a second`() {
        val p = Rules.join("Spam1")
        val saved = ConfigManager.chatConfig
        try {
            ConfigManager.chatConfig = saved.copy(spam = SpamConfig(windowMs = 200, maxMessages = 2))
            // In the 200 ms window the first two messages pass and the third, over maxMessages 2,
            // is blocked.
            assertEquals(listOf(false, false, true), List(3) { SpamManager.shouldBlock(p) })
            // 250 ms is past the window, so the earlier messages no longer count.
            Thread.sleep(250)
            assertFalse(SpamManager.shouldBlock(p))
            // Two back-to-back warnings print one line, not two.
            val out = Rules.capture { SpamManager.warn(p); SpamManager.warn(p) }
            assertEquals(1, out.of("Spam1").size)
        } finally {
            ConfigManager.chatConfig = saved
        }
    }

    @Test
    fun `ignore toggles, keeps last known names, clears and reads back from disk`() {
        val viewer = Rules.join("Ign1").method_5667()
        val target = Rules.join("Ign2").method_5667()
        assertTrue(IgnoreManager.toggleIgnore(viewer, target, "Ign2"))
        assertEquals("Ign2", IgnoreManager.getLastKnownName(viewer, target))
        // Unloading after saving makes the next checks read the list back from disk.
        IgnoreManager.save(viewer)
        IgnoreManager.unload(viewer)
        assertTrue(IgnoreManager.isIgnoring(viewer, target))
        assertFalse(IgnoreManager.isIgnoring(target, viewer))
        // A second toggle, even without a name, unignores, returns false and drops the stored
        // name.
        assertFalse(IgnoreManager.toggleIgnore(viewer, target))
        assertNull(IgnoreManager.getLastKnownName(viewer, target))
        IgnoreManager.toggleIgnore(viewer, target)
        IgnoreManager.clear(viewer)
        assertEquals(emptySet<Any>(), IgnoreManager.getIgnored(viewer))
    }

    @Test
    fun `reply links are per player and cleared both ways`() {
        val a = Rules.join("Rep1")
        val b = Rules.join("Rep2")
        ReplyManager.setLast(a, b)
        assertEquals(b.method_5667(), ReplyManager.getLastUuid(a))
        assertNull(ReplyManager.getLastUuid(b))
        // Clearing b also removes a's link that pointed to b.
        ReplyManager.clearPlayer(b.method_5667())
        assertNull(ReplyManager.getLastUuid(a))
    }

    @Test
    fun `spy toggles and the bypass hides a sender`() {
        val p = Rules.join("Spy1")
        assertTrue(SpyManager.toggle(p) && SpyManager.isSpying(p))
        assertFalse(SpyManager.toggle(p))
        assertTrue(SpyManager.canBeSpied(p))
        Rules.run("lp user Spy1 permission set shadowchat.spy.bypass")
        assertFalse(SpyManager.canBeSpied(p))
    }

    @Test
    fun `colour codes are stripped without shadowchat color and kept with it`() {
        val p = Rules.join("Col1")
        val text = "&aHi <#00ff00>x <b>y</b> <#FFA> <click:/a>z"
        // Without shadowchat.color, the & code, the six-digit hex tag, the bold tags and the click
        // tag are removed. The three-digit <#FFA> stays as plain text.
        assertEquals("Hi x y <#FFA> z", FormatPermissionFilter.filter(text, p.method_5671()))
        Rules.run("lp user Col1 permission set shadowchat.color")
        assertEquals(text, FormatPermissionFilter.filter(text, p.method_5671()))
    }

    @Test
    fun `messages fill their arguments and an unknown key gives a visible line`() {
        val p = Rules.join("Msg1")
        assertEquals("[ShadowChat] You are ignoring Bob. Use /ignore Bob to unignore.",
            MessageManager.get(p, "ignoreMsgYouIgnoring", "target" to "Bob").string)
        // An unknown key gives a visible error line, not an empty result. This call passes
        // p.method_5671() instead of the player.
        assertEquals("[ShadowChat] Unknown message key: nope", MessageManager.get(p.method_5671(), "nope").string)
    }

    @Test
    fun `hand-written announcements get the declared defaults and schedule without error`() {
        Rules.dir.resolve("config/shadowchat/announcements.json")
            .writeText("""{"announcements": [{"id": "tip", "lines": ["Tip!"]}, {"id": "x", "intervalSeconds": 5}]}""")
        try {
            AnnouncementManager.onConfigReload(Rules.server)
            // Missing fields take their defaults. tip gets enabled true and interval 300, and x
            // keeps its 5 but gets no lines.
            assertEquals(listOf(Announcement("tip", true, 300, listOf("Tip!")), Announcement("x", true, 5, emptyList())),
                AnnouncementManager.cfg.announcements)
        } finally {
            // Cancelling the scheduled announcements keeps them from firing into later tests on
            // the shared server.
            AnnouncementManager.cancelAll()
        }
    }
}
