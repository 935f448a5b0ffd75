/*
 * Frosted-glass surfaces. A backdrop source records what it draws into a shared layer and notes
 * where it sits; glass elements draw that layer, shifted under themselves, through a blur (and on
 * API 33 an edge refraction), then a tint and a light rim. LocalGlass turns the effect on; without
 * it, or below API 31, glass falls back to a flat fill. GlowBackground paints the app's soft
 * accent glow, and WindowBlurBehind blurs what lies behind a dialog window.
 */
package dev.ralmevo.nextbox.ui

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toIntSize
import androidx.compose.ui.window.DialogWindowProvider
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlin.math.min

/** Whether glass effects are on; the shell provides it from settings, battery saver and API level. */
val LocalGlass = staticCompositionLocalOf { false }

/** Space kept clear at the bottom of a page, for the navigation bar or inset below it. */
val LocalBottomInset = staticCompositionLocalOf { 0.dp }

/**
 * Glass modifier: [tint] is laid over the blurred backdrop, [solid] is the flat fill used without
 * glass, [blur] is the blur radius (18) and [refraction] the edge bend (12); [specular] adds the
 * light rim (or, without glass, a cardBorder edge).
 */
@Composable
fun Modifier.glass(
    backdrop: Backdrop?,
    radius: Dp,
    // Dark palettes use 0.5 and light palettes 0.55 alpha on the card color.
    tint: Color = Nb.c.card.copy(alpha = if (Nb.c.dark) 0.5f else 0.55f),
    solid: Color = Nb.c.card,
    blur: Dp = 18.dp,
    refraction: Dp = 12.dp,
    specular: Boolean = true,
): Modifier {
    val pal = Nb.c
    val shape = RoundedCornerShape(radius)
    // The glass path needs glass enabled, a non-null backdrop and API 31 or higher, where
    // RenderEffect exists. Otherwise the element gets a flat fill of solid and, when specular is
    // set, a 1dp border in cardBorder.
    if (!LocalGlass.current || backdrop == null || Build.VERSION.SDK_INT < 31) {
        val flat = this.clip(shape).background(solid)
        return if (specular) flat.border(1.dp, pal.cardBorder, shape) else flat
    }
    val layer = rememberGraphicsLayer()
    // The origin state is created once, on first composition, and reused after that. Every layout
    // pass writes the element's root position into it; the backdrop draw subtracts that value from
    // the backdrop's own origin.
    var origin by remember { mutableStateOf(Offset.Zero) }
    return this
        .onGloballyPositioned { origin = it.positionInRoot() }
        .drawWithCache {
            // Capped at half of the smaller side. With a scaled radius of 40 and a result of 60,
            // the corner is 30.
            val corner = min(radius.toPx(), size.minDimension / 2f)
            // The last argument is the corner, capped at 20dp.
            layer.renderEffect = glassEffect(size, corner, blur.toPx(), refraction.toPx(), min(corner, 20.dp.toPx()))
                ?.asComposeRenderEffect()
            layer.setRoundRectOutline(Offset.Zero, size, corner)
            layer.clip = true
            // Also used as the rim stroke width below.
            val stroke = 1.dp.toPx()
            // Dark palettes fade white from 0.3 to 0.05, light palettes from 0.9 to 0.3, in a
            // vertical gradient from the top edge down to infinity.
            val rimBrush = Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = if (pal.dark) 0.3f else 0.9f),
                    Color.White.copy(alpha = if (pal.dark) 0.05f else 0.3f),
                ),
                startY = 0f,
                endY = Float.POSITIVE_INFINITY,
            )
            onDrawBehind {
                layer.record(size.toIntSize()) {
                    // Offset from this element to the backdrop. With the backdrop at (0,0) and this
                    // element at (40,100), the translation is (-40,-100), which lines the shared
                    // layer up under the element.
                    val shift = backdrop.origin - origin
                    translate(shift.x, shift.y) { drawLayer(backdrop.layer) }
                }
                // The backdrop is drawn into the layer before the tint, so the tint sits on top of
                // it. Both corner axes get the same radius.
                drawLayer(layer)
                drawRoundRect(tint, cornerRadius = CornerRadius(corner))
                if (specular) {
                    // The stroke is centred on the outline. It is inset by half the stroke, shrunk
                    // by the full stroke, and the corner is cut by half the stroke. With size
                    // 200x100, stroke 3 and radius 16, that gives inset 1.5, size 197x97 and
                    // corner 14.5.
                    val rim = stroke / 2f
                    drawRoundRect(
                        rimBrush,
                        topLeft = Offset(rim, rim),
                        size = Size(size.width - stroke, size.height - stroke),
                        cornerRadius = CornerRadius(corner - rim),
                        style = Stroke(stroke),
                    )
                }
            }
        }
        .clip(shape)
}

private fun glassEffect(size: Size, corner: Float, blur: Float, refraction: Float, edge: Float): RenderEffect? {
    // Returns null below API 31 or when either dimension is 0 or less.
    if (Build.VERSION.SDK_INT < 31 || size.width <= 0f || size.height <= 0f) return null
    val blurred = RenderEffect.createBlurEffect(blur, blur, Shader.TileMode.CLAMP)
    // The Refraction chain is used only on API 33 or higher with refraction > 0. Otherwise only
    // the blur effect is used. Width sits in the high 32 bits and height in the low 32 bits.
    if (Build.VERSION.SDK_INT < 33 || refraction <= 0f) return blurred
    val packed = (size.width.toRawBits().toLong() shl 32) or (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
    return Refraction.INSTANCE.chain_eZhPAX0(blurred, packed, corner, refraction, edge)
}

/**
 * A new Backdrop is created on first composition and whenever the layer differs.
 */
@Composable
fun rememberBackdrop(): Backdrop {
    val layer = rememberGraphicsLayer()
    return remember(layer) { Backdrop(layer) }
}

/**
 * Records this node's content into the backdrop layer at the node's size, then draws the layer here
 * so the content still shows on screen. With glass off, the modifier comes back unchanged and no
 * content is recorded.
 */
@Composable
fun Modifier.backdropSource(backdrop: Backdrop): Modifier {
    if (!LocalGlass.current) return this
    return this
        .onGloballyPositioned { backdrop.origin = it.positionInRoot() }
        .drawWithContent {
            backdrop.layer.record(size.toIntSize()) { this@drawWithContent.drawContent() }
            drawLayer(backdrop.layer)
        }
}

/**
 * Fills the background and draws three soft accent blobs. Blob centres and radii are fractions of
 * the draw size, and some centres fall outside it. For 400x800 the blobs are (20,16) r380,
 * (420,304) r340 and (60,784) r360. In dark mode their alphas are 0.2, 0.17 and 0.14.
 */
@Composable
fun GlowBackground(modifier: Modifier = Modifier, intensity: Float = 1f) {
    val pal = Nb.c
    // Recomputed every composition, so a new accent redraws the blobs.
    val core = lerp(pal.accent, Color(0xFF7C9BFF), 0.7f)
    Canvas(modifier.fillMaxSize().background(pal.bg)) {
        val alpha = if (pal.dark) 0.2f else 0.3f
        val w = size.width
        val h = size.height
        blob(intensity, pal.accent, alpha, Offset(w * 0.05f, h * 0.02f), w * 0.95f)
        blob(intensity, core, alpha * 0.85f, Offset(w * 1.05f, h * 0.38f), w * 0.85f)
        blob(intensity, pal.accent, alpha * 0.7f, Offset(w * 0.15f, h * 0.98f), w * 0.9f)
    }
}

/**
 * Two stops: color at alpha * intensity, then transparent.
 */
private fun DrawScope.blob(intensity: Float, color: Color, alpha: Float, center: Offset, radius: Float) {
    drawRect(Brush.radialGradient(listOf(color.copy(alpha = alpha * intensity), Color.Transparent), center, radius))
}

// The blur radius handed to the dialog window behind a glass dialog.
private const val BLUR_BEHIND_RADIUS = 24

/**
 * Blurs and dims what lies behind the dialog window this is composed in. Glass off or API below 31:
 * no window changes.
 */
@Composable
fun WindowBlurBehind() {
    if (!LocalGlass.current || Build.VERSION.SDK_INT < 31) return
    val view = LocalView.current
    DisposableEffect(view) {
        var v: Any? = view
        var w: Window? = null
        // Walk up the view tree until a window provider is found.
        while (v is View && w == null) {
            w = (v as? DialogWindowProvider)?.window
            v = v.parent
        }
        if (w != null) {
            // The flags, attributes and dim amount of 0.22 are applied once per effect. dispose
            // does nothing, so they stay on the window afterwards.
            w.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            val attrs = w.attributes
            attrs.blurBehindRadius = BLUR_BEHIND_RADIUS
            w.attributes = attrs
            w.setDimAmount(0.22f)
        }
        onDispose { }
    }
}
