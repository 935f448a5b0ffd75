/*
 * Turns ISO region codes into flag emoji built from regional indicator symbols, detects, attaches
 * and splits such flags in display names, and renders text through a composable that can highlight
 * a search term or replace a flag with drawn content. FlagText takes one of three paths:
 * case-insensitive highlight spans when highlight is non-empty and found, inline drawn content
 * when the device font lacks the TW_FLAG glyph and the text contains that sequence, and plain text
 * otherwise. The glyph answer is held in a lazy value shared by every call.
 */
package dev.ralmevo.nextbox.ui

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private const val TW_FLAG = "\ud83c\uddf9\ud83c\uddfc"

/**
 * Lazily holds whether the default Paint lacks the TW_FLAG glyph.
 */
private val twFlagMissing by lazy {
    // true when the default Paint cannot render the sequence.
    !Paint().hasGlyph(TW_FLAG)
}

/**
 * Text that shows flags: a non-empty [highlight] is shaded wherever it occurs (case-insensitive),
 * and a Taiwan flag the device font cannot draw is painted inline instead.
 */
@Composable
fun FlagText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    style: TextStyle = LocalTextStyle.current,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textDecoration: TextDecoration? = null,
    highlight: String = "",
) {
    // Highlight every case-insensitive occurrence of the search text
    if (highlight.isNotEmpty() && text.contains(highlight, ignoreCase = true)) {
        // Matches are shaded with the theme accent at 0.28 alpha.
        val highlightColor = Nb.c.accent.copy(alpha = 0.28f)
        // Trace for text "Hong Kong", highlight "kong": a match is found at 5, "Hong " is
        // appended, a span opens at 5, "Kong" is appended and closed, start becomes 9; the
        // next search returns -1 and the loop exits.
        val annotated = buildAnnotatedString {
            var start = 0
            while (true) {
                val found = text.indexOf(highlight, start, ignoreCase = true)
                if (found < 0) break
                append(text.substring(start, found))
                // Appends the text's own characters, not the highlight, so the original case
                // is kept: searching "KONG" still shows "Kong".
                withStyle(SpanStyle(background = highlightColor)) { append(text.substring(found, found + highlight.length)) }
                start = found + highlight.length
            }
            // Appends the tail after the last match, which is empty when the text ends with a
            // match.
            append(text.substring(start))
        }
        Text(
            annotated, modifier, color, fontSize = fontSize, fontWeight = fontWeight, textDecoration = textDecoration,
            overflow = overflow, maxLines = maxLines, style = style,
        )
        return
    }
    // Plain text is used when the glyph is available or the text has no such sequence;
    // this match is case-sensitive.
    if (!twFlagMissing || !text.contains(TW_FLAG)) {
        Text(
            text, modifier, color, fontSize = fontSize, fontWeight = fontWeight, textDecoration = textDecoration,
            overflow = overflow, maxLines = maxLines, style = style,
        )
        return
    }
    // The system font lacks the Taiwan flag glyph: draw it as inline content instead
    val annotated = buildAnnotatedString {
        // Splitting on the sequence yields one more part than there are occurrences: X +
        // TW_FLAG + Y gives [X, Y], a leading flag gives ["", Y], a trailing one [X, ""].
        text.split(TW_FLAG).forEachIndexed { index, part ->
            // Every part after the first was preceded by a flag in the original text, so the
            // flag is re-inserted, tagged, before it. The "tw" tag matches the key of the inline
            // content below, which links the marked characters to the drawn flag.
            if (index > 0) appendInlineContent("tw", TW_FLAG)
            append(part)
        }
    }
    // Only one key is needed, since every occurrence carries the same "tw" tag.
    val inline = mapOf(
        "tw" to InlineTextContent(Placeholder(1.3.em, 1.em, PlaceholderVerticalAlign.Center)) {
            TaiwanFlag(Modifier.fillMaxSize())
        },
    )
    Text(
        annotated, modifier, color, fontSize = fontSize, fontWeight = fontWeight, textDecoration = textDecoration,
        overflow = overflow, maxLines = maxLines, inlineContent = inline, style = style,
    )
}

/**
 * Draws the flag into whatever size modifier gives it. Trace for a 30×20 size: width
 * min(30, 20×1.5)×0.94 = 28.2, height 18.8, left 0.9, top 0.6, corner radius 1.88; the canton is
 * 14.1×9.4, the sun centre is (7.95, 5.3) and the sun radius 3.572.
 */
@Composable
private fun TaiwanFlag(modifier: Modifier) {
    Canvas(modifier) {
        // 3:2 flag, centred, filling 94% of the available space
        val flagWidth = min(size.width, size.height * 1.5f) * 0.94f
        val flagHeight = flagWidth / 1.5f
        val left = (size.width - flagWidth) / 2f
        val top = (size.height - flagHeight) / 2f
        val blue = Color(0xFF000095)
        // The corner radius is 10% of the height, on both axes, so the corners are circular.
        val clip = Path().apply {
            addRoundRect(RoundRect(left, top, left + flagWidth, top + flagHeight, CornerRadius(0.1f * flagHeight)))
        }
        // The clip applies only inside this block, so it never leaks into later drawing.
        clipPath(clip) {
            // Fills the whole flag rectangle first; the canton and sun are painted over it.
            drawRect(Color(0xFFFE0000), Offset(left, top), Size(flagWidth, flagHeight))
            // The canton covers the top-left quarter: half the width by half the height.
            val halfHeight = flagHeight / 2f
            drawRect(blue, Offset(left, top), Size(flagWidth / 2f, halfHeight))
            // The sun sits at the middle of the canton, a quarter of the flag in from the left
            // and the top.
            val center = Offset(flagWidth / 4f + left, flagHeight / 4f + top)
            val sunRadius = halfHeight * 0.38f
            // Twelve-pointed sun: alternate outer and inner vertices
            val star = Path()
            for (i in 0 until 24) {
                val angle = i * Math.PI / 12.0 - Math.PI / 2
                val radius = if (i % 2 == 0) sunRadius else 0.56f * sunRadius
                val x = center.x + (radius * cos(angle)).toFloat()
                val y = center.y + (radius * sin(angle)).toFloat()
                if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
            }
            star.close()
            drawPath(star, Color.White)
            // A canton-coloured disc of 0.53 radius and a white one of 0.45 on top leave a
            // thin ring 0.08 of the sun radius wide around a white centre.
            drawCircle(blue, sunRadius * 0.53f, center)
            drawCircle(Color.White, sunRadius * 0.45f, center)
        }
    }
}

/**
 * ISO3166 alpha-2 → 国旗 Emoji（"HK"→"🇭🇰"，"" 或非法→""）
 */
fun flagOf(iso2: String): String {
    // Locale.ROOT keeps uppercasing independent of the device locale; surrounding spaces are
    // trimmed, so " us " is accepted.
    var code = iso2.trim().uppercase(java.util.Locale.ROOT)
    // "UK" is accepted as an alias for "GB".
    if (code == "UK") code = "GB"
    // Any length other than two, such as "USA" or an empty string, yields "", and only A-Z
    // pass; "H1" returns "".
    if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
    // Shift 'A'..'Z' onto the regional indicator symbols, joined with no separator.
    return code.map { String(Character.toChars(it.code + 127397)) }.joinToString("")
}

/**
 * 在名称前挂上国旗（"香港" + "HK" → "🇭🇰 香港"；已带旗则原样返回）。
 */
fun flagged(s: String, iso2: String): String {
    val flag = flagOf(iso2)
    if (flag.isEmpty()) return s
    // hasFlag reacts to any single indicator, so a name already carrying any flag is returned
    // unchanged rather than getting a second one.
    if (hasFlag(s)) return s
    return "$flag $s"
}

/** 节点显示名：优先地区 ISO 准确旗，否则原名。**/
val Profile.label: String get() = flagged(name, region)

// True if the text contains any regional indicator symbol
private fun hasFlag(s: String): Boolean {
    // Steps by code point, since each indicator takes a surrogate pair in a string.
    var i = 0
    while (i < s.length) {
        val codePoint = s.codePointAt(i)
        if (codePoint in 127462 until 127488) return true
        i += Character.charCount(codePoint)
    }
    return false
}

/** 从显示名里拆出首个国旗与其余文字；无旗时国旗为空串。 */
fun splitFlag(s: String): Pair<String, String> {
    // Only the first adjacent pair of indicators counts; a lone indicator is passed over and
    // the scan continues after it.
    var i = 0
    while (i < s.length) {
        val codePoint = s.codePointAt(i)
        val charCount = Character.charCount(codePoint)
        if (codePoint in 127462 until 127488) {
            val next = i + charCount
            if (next < s.length) {
                val nextCodePoint = s.codePointAt(next)
                if (nextCodePoint in 127462 until 127488) {
                    val end = next + Character.charCount(nextCodePoint)
                    // The flag is cut out and the remains are joined with a space, whitespace
                    // runs collapsed and the result trimmed: "A" + pair + "B" gives ("pair",
                    // "A B").
                    val rest = (s.substring(0, i) + " " + s.substring(end)).replace(Regex("\\s+"), " ").trim()
                    // When the string is only a flag, the name falls back to the whole input
                    // rather than becoming empty.
                    return s.substring(i, end) to rest.ifEmpty { s }
                }
            }
        }
        i += charCount
    }
    // No adjacent pair found, so the whole string is the name.
    return "" to s
}
