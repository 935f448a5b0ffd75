/*
 * Builds a fixed set of icons, each an ImageVector assembled from path-data strings in a 24 by 24
 * space. Two private helpers do the building. Each creates an ImageVector.Builder with the same
 * sizes, parses every string into its own addPath call, and finishes with build(). The helpers
 * differ only in whether SolidColor(Color.Black) goes to the stroke or the fill and in the width
 * passed. Every public value is computed once, in declaration order, when NbIcons is first
 * initialized, and is stored in a val from then on.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object NbIcons {

    /**
     * Places SolidColor(Color.Black) in the stroke, with no fill, together with the given width.
     * Callers that leave out strokeWidth get 1.8f, so palette's explicit 1.8f draws the same as
     * omitting it.
     */
    private fun stroke(name: String, paths: Array<String>, strokeWidth: Float = 1.8f): ImageVector {
        val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        // Strings are added in array order, one addPath call each. A single string holding several M
        // moves, like the first settings string, stays one call; separate strings become separate
        // calls.
        for (p in paths) {
            builder.addPath(
                addPathNodes(p),
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = strokeWidth,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // build() runs once, after every string has been added, and its result is what the icon val
        // stores.
        return builder.build()
    }

    /**
     * Mirrors stroke but takes the strings as vararg, so callers list them directly without
     * arrayOf. SolidColor(Color.Black) goes to the fill, and there is no stroke and no width to
     * change.
     */
    private fun fill(name: String, vararg paths: String): ImageVector {
        val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        for (p in paths) {
            builder.addPath(addPathNodes(p), fill = SolidColor(Color.Black))
        }
        return builder.build()
    }

    /**
     * home is a single closed outline whose coordinates stay between 4 and 20 inside the 24-unit
     * box; the final z closes it back to its start.
     */
    val home = stroke(
        "home",
        arrayOf("M4 10.5 12 4l8 6.5V19a1 1 0 0 1-1 1h-4.5v-5.5h-5V20H5a1 1 0 0 1-1-1z"),
    )
    val globe = stroke(
        "globe",
        arrayOf(
            "M12 3.5a8.5 8.5 0 1 0 0 17a8.5 8.5 0 1 0 0-17",
            "M3.5 12h17",
            "M12 3.5c2.5 2.6 3.6 5.4 3.6 8.5s-1.1 5.9-3.6 8.5",
            "M12 3.5C9.5 6.1 8.4 8.9 8.4 12s1.1 5.9 3.6 8.5",
        ),
    )
    val tv = stroke(
        "tv",
        arrayOf(
            "M4.5 5h15A1.5 1.5 0 0 1 21 6.5v9a1.5 1.5 0 0 1-1.5 1.5h-15A1.5 1.5 0 0 1 3 15.5v-9A1.5 1.5 0 0 1 4.5 5z",
            "M10 8.5v5l4-2.5z",
            "M8 20h8",
        ),
    )
    /**
     * Four separate vertical strokes all start at y=20; the second, for example, runs from 20 up
     * to 5. All are drawn at 2.2f instead of the default.
     */
    val chart = stroke(
        "chart",
        arrayOf("M5 20v-8", "M10 20V5", "M15 20v-6", "M20 20V9"),
        strokeWidth = 2.2f,
    )
    val activity = stroke("activity", arrayOf("M3 12h4l3-7 4 14 3-7h4"))
    /**
     * The first string packs six horizontal segments into one path. The gaps it leaves, such as 13
     * to 17 on the y=7 line, are spanned by the radius-2 circles below: the circle starting at
     * 17,7 reaches 13,7, so it is centred at 15,7. The y=12 and y=17 rows work the same way, with
     * centres at 9 and 17.
     */
    val settings = stroke(
        "settings",
        arrayOf(
            "M4 7h9M17 7h3M4 12h3M11 12h9M4 17h11M19 17h1",
            "M17 7a2 2 0 1 1-4 0a2 2 0 1 1 4 0",
            "M11 12a2 2 0 1 1-4 0a2 2 0 1 1 4 0",
            "M19 17a2 2 0 1 1-4 0a2 2 0 1 1 4 0",
        ),
    )

    val bolt = stroke("bolt", arrayOf("M13 3 5 13.5h6L10 21l8-10.5h-6z"))
    val download = stroke("download", arrayOf("M12 4v11", "M7 10l5 5 5-5", "M5 20h14"))
    val eraser = stroke(
        "eraser",
        arrayOf(
            "M7 20h13",
            "M4.6 13.4 13.4 4.6a2 2 0 0 1 2.8 0l3.2 3.2a2 2 0 0 1 0 2.8L11 19H8.2l-3.6-3.6a1.4 1.4 0 0 1 0-2z",
            "M9 9l6 6",
        ),
    )
    val warning = stroke(
        "warning",
        arrayOf("M12 4 2.5 20h19z", "M12 10v4.5", "M12 17.2v.3"),
    )
    val search = stroke("search", arrayOf("M11 4.5a6.5 6.5 0 1 0 0 13a6.5 6.5 0 1 0 0-13", "M16 16l4 4"))
    val trash = stroke("trash", arrayOf("M5 7h14", "M10 11v6M14 11v6", "M6 7l1 12a2 2 0 0 0 2 2h6a2 2 0 0 0 2-2l1-12", "M9 7V4h6v3"))
    val scan = stroke("scan", arrayOf("M4 8V5a1 1 0 0 1 1-1h3M16 4h3a1 1 0 0 1 1 1v3M20 16v3a1 1 0 0 1-1 1h-3M8 20H5a1 1 0 0 1-1-1v-3M7 12h10"))
    val plus = stroke("plus", arrayOf("M12 5v14M5 12h14"), strokeWidth = 2.2f)
    val minus = stroke("minus", arrayOf("M5 12h14"), strokeWidth = 2.2f)
    val check = stroke("check", arrayOf("m5 12.5 4.5 4.5L19 7.5"), strokeWidth = 2.4f)
    val back = stroke("back", arrayOf("M19 12H5M11 6l-6 6 6 6"), strokeWidth = 2f)
    val refresh = stroke("refresh", arrayOf("M20 12a8 8 0 1 1-2.4-5.7M20 4v5h-5"))
    val chevron = stroke("chevron", arrayOf("m9 6 6 6-6 6"), strokeWidth = 2f)
    val chevronDown = stroke("chevron-down", arrayOf("m6 9 6 6 6-6"), strokeWidth = 2f)

    // Sort states
    val sortNone = stroke("sort-none", arrayOf("M8 5v14M4.5 8.5 8 5l3.5 3.5", "M16 19V5M12.5 15.5 16 19l3.5-3.5"), strokeWidth = 2f)
    /**
     * sortAsc and sortDesc share the same arrow path and differ only in their three lines, which
     * are 4, 6, 8 long from the top here and 8, 6, 4 in sortDesc.
     */
    val sortAsc = stroke("sort-asc", arrayOf("M7 4v16M3.5 16.5 7 20l3.5-3.5", "M13 6h4M13 11h6M13 16h8"), strokeWidth = 2f)
    val sortDesc = stroke("sort-desc", arrayOf("M7 4v16M3.5 16.5 7 20l3.5-3.5", "M13 6h8M13 11h6M13 16h4"), strokeWidth = 2f)

    val clipboard = stroke(
        "clipboard",
        arrayOf("M8 4.5H6.5a2 2 0 0 0-2 2v12a2 2 0 0 0 2 2h11a2 2 0 0 0 2-2v-12a2 2 0 0 0-2-2H16", "M9 3.5h6v3H9z"),
    )
    val rss = stroke("rss", arrayOf("M5 12a7 7 0 0 1 7 7", "M5 5a14 14 0 0 1 14 14", "M5.5 18.5h.01"), strokeWidth = 2f)
    val folder = stroke("folder", arrayOf("M3.5 7a2 2 0 0 1 2-2h4l2 2h7a2 2 0 0 1 2 2v8a2 2 0 0 1-2 2h-13a2 2 0 0 1-2-2z"))

    val close = stroke("close", arrayOf("M6 6l12 12M18 6 6 18"), strokeWidth = 2f)
    val shield = stroke("shield", arrayOf("M12 3l7 3v5c0 4.5-3 8.3-7 10-4-1.7-7-5.5-7-10V6z"))
    val power = stroke("power", arrayOf("M12 3v8", "M7.5 6.5a7 7 0 1 0 9 0"))
    val swap = stroke("swap", arrayOf("M4 8h13l-3.5-3.5", "M20 16H7l3.5 3.5"))
    val route = stroke("route", arrayOf("M6 21a2.5 2.5 0 1 0 0-5 2.5 2.5 0 0 0 0 5z", "M18 8a2.5 2.5 0 1 0 0-5 2.5 2.5 0 0 0 0 5z", "M8.5 18.5H13a3 3 0 0 0 3-3V11"))
    val apps = stroke("apps", arrayOf("M4 4h6v6H4z", "M14 4h6v6h-6z", "M4 14h6v6H4z", "M14 14h6v6h-6z"))
    val bell = stroke("bell", arrayOf("M6 16v-5a6 6 0 1 1 12 0v5l1.5 2h-15z", "M10 20.5a2 2 0 0 0 4 0"))
    /**
     * Each of the three short paths such as "M7.5 11h.01" spans only 0.01 units, so what shows of
     * them comes from the stroke width, not from their length.
     */
    val palette = stroke(
        "palette",
        arrayOf(
            "M12 3a9 9 0 1 0 0 18c1.1 0 1.5-.8 1.5-1.6 0-1.2-1-1.4-1-2.4 0-.8.6-1.5 1.5-1.5H16a5 5 0 0 0 5-5C21 6.4 17 3 12 3z",
            "M7.5 11h.01", "M10 7.5h.01", "M15 7.5h.01",
        ),
        strokeWidth = 1.8f,
    )
    /**
     * Two four-pointed stars, the second and smaller one centred at 19,19.
     */
    val sparkle = stroke(
        "sparkle",
        arrayOf("M12 3l1.8 5.2L19 10l-5.2 1.8L12 17l-1.8-5.2L5 10l5.2-1.8z", "M19 16l.8 2.2L22 19l-2.2.8L19 22l-.8-2.2L16 19l2.2-.8z"),
    )
    val archive = stroke(
        "archive",
        arrayOf("M4 8h16v11a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1z", "M3 4h18v4H3z", "M10 12h4"),
    )
    val info = stroke("info", arrayOf("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18z", "M12 11v5", "M12 8h.01"))
    val help = stroke(
        "help",
        arrayOf("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18z", "M9.6 9.4a2.5 2.5 0 1 1 3.5 2.3c-.7.3-1.1.9-1.1 1.6v.5", "M12 16.9h.01"),
        strokeWidth = 1.7f,
    )
    val edit = stroke("edit", arrayOf("M4 20h4L19 9l-4-4L4 16z", "M13.5 6.5l4 4"))
    val qr = stroke("qr", arrayOf("M4 4h6v6H4z", "M14 4h6v6h-6z", "M4 14h6v6H4z", "M14 14h2v2h-2z", "M18 18h2v2h-2z", "M14 18h2"))
    val chain = stroke(
        "chain",
        arrayOf("M5 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4z", "M12 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4z", "M19 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4z", "M7 12h3M14 12h3"),
    )
    val checkBox = stroke("checkbox", arrayOf("M4 8a4 4 0 0 1 4-4h8a4 4 0 0 1 4 4v8a4 4 0 0 1-4 4H8a4 4 0 0 1-4-4z", "m8 12 3 3 5-6"))
    /**
     * Uses exactly the same paths as sortDesc, but at the default width of 1.8f instead of 2f and
     * under its own name.
     */
    val sort = stroke("sort", arrayOf("M7 4v16M3.5 16.5 7 20l3.5-3.5", "M13 6h8M13 11h6M13 16h4"))
    val copy = stroke("copy", arrayOf("M9 9h10a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H9a1 1 0 0 1-1-1V10a1 1 0 0 1 1-1z", "M16 9V5a1 1 0 0 0-1-1H5a1 1 0 0 0-1 1v10a1 1 0 0 0 1 1h3"))
    val layers = stroke("layers", arrayOf("M12 4l8 4-8 4-8-4z", "M4 12l8 4 8-4", "M4 16l8 4 8-4"))
    val link = stroke("link", arrayOf("M10 14a4 4 0 0 0 5.7 0l3-3a4 4 0 0 0-5.7-5.7l-1 1", "M14 10a4 4 0 0 0-5.7 0l-3 3a4 4 0 0 0 5.7 5.7l1-1"))
    /**
     * The last string is the full diagonal from 3,3 to 21,21, drawn over the eye shapes above it.
     */
    val eyeOff = stroke(
        "eye-off",
        arrayOf(
            "M10.6 10.6a2 2 0 0 0 2.8 2.8",
            "M16.7 16.7A8.7 8.7 0 0 1 12 18c-3.6 0-6.6-2-9-6c1.3-2.1 2.7-3.7 4.3-4.7",
            "M10.2 6.2A9 9 0 0 1 12 6c3.6 0 6.6 2 9 6c-0.7 1.1-1.4 2.1-2.1 2.9",
            "M3 3l18 18",
        ),
    )
    val phone = stroke("phone", arrayOf("M8 3h8a1 1 0 0 1 1 1v16a1 1 0 0 1-1 1H8a1 1 0 0 1-1-1V4a1 1 0 0 1 1-1z", "M11 18h2"))

    // 6-dot drag handle and kebab — rendered as fills
    val grip = fill(
        "grip",
        "M9 4.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
        "M15 4.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
        "M9 10.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
        "M15 10.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
        "M9 16.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
        "M15 16.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0-3z",
    )
    /**
     * Each dot is a radius-1.8 circle drawn as two half arcs, centred on x=12 at y=5, 12 and 19;
     * for example, 3.2 plus 1.8 gives 5. grip above uses radius 1.5, with centres at x 9 and 15
     * and y 6, 12 and 18.
     */
    val more = fill(
        "more",
        "M12 3.2a1.8 1.8 0 1 1 0 3.6a1.8 1.8 0 1 1 0-3.6z",
        "M12 10.2a1.8 1.8 0 1 1 0 3.6a1.8 1.8 0 1 1 0-3.6z",
        "M12 17.2a1.8 1.8 0 1 1 0 3.6a1.8 1.8 0 1 1 0-3.6z",
    )
}
