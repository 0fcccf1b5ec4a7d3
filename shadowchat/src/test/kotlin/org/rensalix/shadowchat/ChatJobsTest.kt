/*
 * Tests chat behaviour end to end. Each test gives launch a script of lp permission lines, joins,
 * console commands and "Name: text" chat lines. It then checks what a player received (of), the
 * whole output (out), the output with ANSI colour codes (raw) or a file the run wrote.
 */
package org.rensalix.shadowchat

import java.time.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Chat: formatting, spam, bad words, mentions, ignore-aware delivery, chat log, trivia. */
class ChatJobsTest {

    @Test
    fun `chat uses the rank format and parses colours only for players with shadowchat color`() {
        // Only Steve gets shadowchat.color, so the same markup gives him colour and bold, while
        // Alex's codes are removed.
        val run = launch("lp user Steve permission set shadowchat.rank.admin", "lp user Steve permission set shadowchat.color",
            "lp user Steve meta setprefix [A]", "join Steve", "join Alex", "Steve: &ahi <b>there</b>", "Alex: &ahi <b>there</b>")
        assertTrue("[A] Steve ➤ hi there" in run.of("Alex"), run.out)
        assertTrue(" Alex ➤ hi there" in run.of("Steve"), run.out)
        // Steve's rank format is red (#ff5555) and his &a is green; Alex's text keeps the default colour.
        assertTrue("\u001B[38;2;255;85;85m[A]" in run.raw)
        assertTrue("\u001B[38;2;85;255;85mhi " in run.raw)
        assertTrue("\u001B[1mthere" in run.raw)
        // Exactly two green "hi " runs appear: Steve's line as delivered to him and to Alex.
        // Alex's &a adds none.
        assertEquals(2, Regex("\u001B\\[38;2;85;255;85mhi ").findAll(run.raw).count())
    }

    @Test
    fun `the sixth message in the window is blocked with a warning`() {
        // Five messages pass and the sixth is blocked, so five fit in one window.
        val run = launch(listOf("join Steve") + (1..6).map { "Steve: message $it" })
        assertTrue(" Steve ➤ message 5" in run.of("Steve"))
        assertFalse(run.out.contains("message 6"))
        assertTrue("⚠ Slow down, Steve! You are sending messages too fast." in run.of("Steve"), run.out)
    }

    @Test
    fun `bad words are censored, warned and punished past the last warning`() {
        // Three offending messages. The warning is shown once, and repeats push Steve past the
        // limit, which disconnects him and announces it to the others.
        val run = launch("join Steve", "join Alex", "Steve: you noob", "Steve: noob", "Steve: noob noob noob noob noob noob")
        assertTrue(" Steve ➤ you *****" in run.of("Alex"), run.out)
        assertEquals(1, run.of("Steve").count { it == "⚠ Watch your language, Steve! You received a warning." })
        assertTrue("Disconnected: You have used offensive language too many times!" in run.of("Steve"), run.out)
        assertTrue("⚠ Steve has been punished for offensive language." in run.of("Alex"), run.out)
        assertTrue("Steve left the server!" in run.of("Alex"))
    }

    @Test
    fun `a mentioned player gets the mention lines`() {
        // The mention matches ALEX regardless of case. The sender gets no mention lines.
        val run = launch("join Steve", "join Alex", "Steve: hey ALEX look")
        assertEquals(listOf("Steve mentioned you in the message:", "→ hey ALEX look"),
            run.of("Alex").filter { "mention" in it || it.startsWith("→") })
        assertFalse(run.of("Steve").any { "mentioned" in it })
    }

    @Test
    fun `a player ignoring the sender does not get the line or the mention`() {
        // /ignore needs shadowchat.ignore. Steve still sees his own line, while Alex gets neither
        // the line nor the mention.
        val run = launch("lp user Alex permission set shadowchat.ignore", "join Steve", "join Alex",
            "Alex: /ignore Steve", "Steve: hello alex")
        assertTrue("[ShadowChat] You are now ignoring Steve." in run.of("Alex"), run.out)
        assertTrue(" Steve ➤ hello alex" in run.of("Steve"))
        assertFalse(run.of("Alex").any { "hello alex" in it }, run.out)
    }

    @Test
    fun `chat lines and private messages go to the daily chat log`() {
        val run = launch("join Steve", "join Alex", "Steve: hello", "Alex: /msg Steve psst")
        // The log name carries the current date, so the test reads the file for the day it runs.
        val log = run.file("chat_logs/chat-${LocalDate.now()}.txt")
        assertTrue(log.contains("] [Steve] hello\n"), log)
        assertTrue(log.contains("] [msg -> Alex -> Steve] psst\n"), log)
    }

    @Test
    fun `the right trivia answer in chat wins the quiz`() {
        // "london" is wrong, and "paris " with a trailing space is accepted. The count of one
        // shows the win is announced once.
        val run = launch("join Steve", "trivia Paris", "Steve: london", "Steve: paris ")
        assertEquals(1, run.of("Steve").count { "wins the quiz" in it })
        assertTrue("[Trivia] Steve answered correctly and wins the quiz!" in run.of("Steve"), run.out)
    }
}
