package dev.ralmevo.nextbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import dev.ralmevo.nextbox.ui.MainActivity
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: starts the app headless so a person can look at it.
 *   mvn -q test -Dtest=Launch -Dlaunch='click:节点;click:用量;click:活动;click:设置'
 * Each step is click:<text> or type:<text>; after the start and after each step the screen (every
 * window, dialogs and sheets too) goes to target/launch/NN.png and its texts are printed. Its name
 * matches none of Surefire's default test patterns, so plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The update check and the probes stay on this machine. */
    @Before fun local() = localOnly()

    @Test
    fun run() {
        val steps = System.getProperty("launch", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        show(0, "start")
        steps.forEachIndexed { i, step ->
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> compose.onNodeWithText(arg).performClick()
                "type" -> compose.onNode(hasSetTextAction()).performTextInput(arg)
                else -> error("unknown step $step")
            }
            compose.waitForIdle()
            show(i + 1, step)
        }
    }

    private fun show(n: Int, label: String) {
        val bitmap = screen()
        val file = File("target/launch/%02d.png".format(n))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[${it.text}]" })
            }
        println("[$n] $label -> ${file.path}: ${texts.joinToString(" | ")}")
    }

    /** Every window (activity, dialogs, sheets) drawn in z-order where its gravity puts it, dimmed behind dialogs. */
    private fun screen(): Bitmap {
        val wmg = WindowManagerGlobal.getInstance()
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg) as List<*>
        val main = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        compose.runOnUiThread {
            for (v in views) {
                val view = v as View
                val params = view.layoutParams as? WindowManager.LayoutParams
                if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val at = Rect()
                Gravity.apply(params?.gravity ?: Gravity.NO_GRAVITY, view.width, view.height, Rect(0, 0, bitmap.width, bitmap.height), at)
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                view.draw(canvas)
                canvas.restore()
            }
        }
        return bitmap
    }
}
