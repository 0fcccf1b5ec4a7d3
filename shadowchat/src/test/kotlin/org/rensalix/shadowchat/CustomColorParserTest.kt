/*
 * Checks CustomColorParser by its output. runs pairs each appended sibling's text with its style,
 * and colored reduces that style to an RGB integer, or null when no colour is set. The parser
 * appends every piece to an empty literal root, so the siblings are the styled runs.
 */
package org.rensalix.shadowchat

import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.rensalix.shadowchat.utils.CustomColorParser

class CustomColorParserTest {
    private fun runs(raw: String): List<Pair<String, class_2583>> =
        CustomColorParser.processAllFormats(raw).method_10855().map { it.string to it.method_10866() }

    private fun colored(raw: String) = runs(raw).map { (text, style) -> text to style.method_10973()?.method_27716() }

    @Test
    fun `hex tags nest`() {
        // </#> returns to the enclosing colour, so ": " is b77df9 again. The last tag is never
        // closed and still colours "hi".
        assertEquals(listOf("You whisper to " to 0xb77df9, "Bob" to 0xffe856, ": " to 0xb77df9, "hi" to 0xe0c8fb),
            colored("<#b77df9>You whisper to <#ffe856>Bob</#>: <#e0c8fb>hi</#>"))
    }

    @Test
    fun `a gradient colours each character from the first to the last colour`() {
        val chars = colored("<gradient:#000000:#0000FF:#FFFFFF>abcde</gradient>!")
        // Five characters over three stops give pos = i / 4 × 2. i=1 gives 0.5, halfway from black
        // to blue: 0x7F. i=3 gives 1.5, halfway from blue to white: 0x7F7FFF. The "!" after the
        // closer has no colour.
        assertEquals(listOf(0x000000, 0x00007F, 0x0000FF, 0x7F7FFF, 0xFFFFFF, null), chars.map { it.second })
        assertEquals("abcde!", chars.joinToString("") { it.first })
    }

    @Test
    fun `ampersand codes colour, decorate and reset`() {
        // &c sets red and drops &l's bold. &o adds italic on top of the red. &r returns to the
        // empty style.
        val styles = runs("&lA&cB&oC&rD")
        assertEquals(listOf("A", "B", "C", "D"), styles.map { it.first })
        assertTrue(styles[0].second.method_10984())
        assertEquals(0xFF5555, styles[1].second.method_10973()!!.method_27716())
        assertTrue(!styles[1].second.method_10984() && styles[2].second.method_10966())
        assertEquals(class_2583.field_24360, styles[3].second)
    }

    @Test
    fun `malformed tags and placeholders stay, stray closers are dropped, and decorations close`() {
        // <#fcc00> has five hex digits, so it is plain text, and its </#> has nothing open, so it
        // is dropped. &z is not a code.
        assertEquals("<#fcc00>[x] %player:name% \${message} &z", CustomColorParser.processAllFormats("<#fcc00>[x]</#> %player:name% \${message} &z").string)
        // </b> also closes the <u> opened inside it, so "b" has the empty style.
        val styles = runs("<b><u>a</b>b")
        assertTrue(styles[0].second.method_10984() && styles[0].second.method_10965())
        assertEquals(class_2583.field_24360, styles[1].second)
    }

    @Test
    fun `click, hover and link tags give their events`() {
        // click and link give click events with actions field_11750 and field_11749, valued with
        // the tag's text. The hover text is parsed itself, so &a is gone from "Tip".
        val styles = runs("<click:/spawn>go</click><hover:&aTip>h</hover><link:https://example.org>l</link>")
        assertEquals(class_2558(class_2558.class_2559.field_11750, "/spawn"), styles[0].second.method_10970())
        val hover = styles[1].second.method_10969()!!
        assertEquals(class_2568.class_5247.field_24342, hover.action())
        assertEquals("Tip", (hover.value() as class_2561).string)
        assertEquals(class_2558(class_2558.class_2559.field_11749, "https://example.org"), styles[2].second.method_10970())
    }
}
