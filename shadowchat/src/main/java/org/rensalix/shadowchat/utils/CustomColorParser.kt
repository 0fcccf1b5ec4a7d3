package org.rensalix.shadowchat.utils

import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import net.minecraft.class_5250
import net.minecraft.class_5251

/**
 * Turns &-codes and the tags <#rrggbb>, <gradient:#a:#b>, <b>, <i>, <u>, <strike>, <obf>, <click:…>,
 * <hover:…> and <link:…> into styled text. Anything else, placeholders included, stays as written.
 */
object CustomColorParser {

    private val TOKEN = Regex(
        "<#([0-9A-Fa-f]{6})>|<gradient:(#[0-9A-Fa-f]{6}(?::#[0-9A-Fa-f]{6})+)>|<(b|i|u|strike|obf)>" +
            "|<(click|hover|link):([^>]*)>|</(#|gradient|b|i|u|strike|obf|click|hover|link)>|&([0-9a-fk-orA-FK-OR])"
    )

    /** Colours of a gradient and the number of characters it spans, counted while parsing. */
    private class Gradient(val colors: List<Int>) {
        var length = 0
    }

    /** An open tag: its name, the style inside it and the gradient that colours it, if any. */
    private class Frame(val tag: String, var style: class_2583, var gradient: Gradient?)

    private class Piece(val text: String, val style: class_2583, val gradient: Gradient?, val offset: Int)

    fun processAllFormats(raw: String): class_5250 {
        val stack = ArrayDeque(listOf(Frame("", class_2583.field_24360, null)))
        val pieces = mutableListOf<Piece>()

        fun text(s: String) {
            if (s.isEmpty()) return
            val top = stack.last()
            pieces += Piece(s, top.style, top.gradient, top.gradient?.length ?: 0)
            top.gradient?.let { it.length += s.length }
        }

        var last = 0
        for (m in TOKEN.findAll(raw)) {
            text(raw.substring(last, m.range.first))
            last = m.range.last + 1
            val top = stack.last()
            val g = m.groupValues
            when {
                g[1].isNotEmpty() ->
                    stack += Frame("#", top.style.method_27703(class_5251.method_27717(g[1].toInt(16))), null)
                g[2].isNotEmpty() ->
                    stack += Frame("gradient", top.style, Gradient(g[2].split(':').map { it.substring(1).toInt(16) }))
                g[3].isNotEmpty() -> stack += Frame(g[3], decorate(top.style, g[3]), top.gradient)
                g[4] == "click" -> stack += Frame(g[4], top.style.method_10958(class_2558(class_2558.class_2559.field_11750, g[5])), top.gradient)
                g[4] == "link" -> stack += Frame(g[4], top.style.method_10958(class_2558(class_2558.class_2559.field_11749, g[5])), top.gradient)
                g[4] == "hover" -> stack += Frame(g[4], top.style.method_10949(class_2568(class_2568.class_5247.field_24342, processAllFormats(g[5]))), top.gradient)
                g[6].isNotEmpty() -> {
                    // A closer pops its tag and every tag opened after it; one with nothing open is dropped.
                    val open = stack.indexOfLast { it.tag == g[6] }
                    if (open > 0) while (stack.size > open) stack.removeLast()
                }
                else -> legacy(top, g[7].single().lowercaseChar())
            }
        }
        text(raw.substring(last))

        val out = class_2561.method_43470("")
        for (piece in pieces) {
            val gradient = piece.gradient
            if (gradient == null) {
                out.method_10852(class_2561.method_43470(piece.text).method_10862(piece.style))
                continue
            }
            piece.text.forEachIndexed { i, c ->
                val color = class_5251.method_27717(blend(gradient, piece.offset + i))
                out.method_10852(class_2561.method_43470(c.toString()).method_10862(piece.style.method_27703(color)))
            }
        }
        return out
    }

    private fun decorate(style: class_2583, tag: String): class_2583 = when (tag) {
        "b" -> style.method_10982(true)
        "i" -> style.method_10978(true)
        "u" -> style.method_30938(true)
        "strike" -> style.method_36140(true)
        else -> style.method_36141(true)
    }

    /** A colour code sets the colour and clears the decorations, as in the game; &r resets everything. */
    private fun legacy(top: Frame, code: Char) {
        val formatting = class_124.method_544(code) ?: return
        top.style = when {
            formatting == class_124.field_1070 -> class_2583.field_24360.also { top.gradient = null }
            formatting.method_543() -> class_2583(class_5251.method_27718(formatting), null, null, null, null, null,
                top.style.method_10970(), top.style.method_10969()).also { top.gradient = null }
            code == 'k' -> top.style.method_36141(true)
            code == 'l' -> top.style.method_10982(true)
            code == 'm' -> top.style.method_36140(true)
            code == 'n' -> top.style.method_30938(true)
            else -> top.style.method_10978(true)
        }
    }

    /** The colour at character index of the gradient, spread evenly over its stops. */
    private fun blend(gradient: Gradient, index: Int): Int {
        val colors = gradient.colors
        if (gradient.length <= 1) return colors.first()
        val pos = index.toDouble() / (gradient.length - 1) * (colors.size - 1)
        val seg = pos.toInt().coerceAtMost(colors.size - 2)
        val t = pos - seg
        val a = colors[seg]
        val b = colors[seg + 1]
        fun channel(shift: Int) = ((a shr shift and 255) + ((b shr shift and 255) - (a shr shift and 255)) * t).toInt()
        return (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
    }
}
