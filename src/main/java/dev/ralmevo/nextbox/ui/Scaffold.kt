/*
 * Lays out a full-screen page with a header, a content area and an overlay. GlassScreen builds an
 * outer box holding a content box that serves as the backdrop source, then a header column whose
 * measured height goes into a remembered integer state, and finally the overlay. The content gets
 * top padding equal to that stored height and bottom padding from the bottom inset. Because the
 * state starts at 0 and is set from a size callback, the first pass pads with zero and later
 * passes use the measured height.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.ui.theme.Nb

/**
 * Page container: the content fills the screen as the backdrop source, a header bar
 * (glass or gradient background) sits on top and the overlay is drawn above both.
 * The content is padded by the measured header height and the bottom inset.
 * With [fullBleed] the header gets a gradient from the card colour to the background colour
 * instead of glass.
 */
@Composable
fun GlassScreen(
    topBar: @Composable ColumnScope.() -> Unit,
    overlay: @Composable BoxScope.(Backdrop) -> Unit = {},
    fullBleed: Boolean = false,
    content: @Composable (PaddingValues) -> Unit,
) {
    val colors = Nb.c
    val backdrop = rememberBackdrop()
    // Header height in pixels, kept across recompositions and 0 until the header has been
    // measured.
    val headerHeight = remember { mutableIntStateOf(0) }
    // Converted to dp because the padding takes dp while the size callback reports pixels.
    val headerDp = with(LocalDensity.current) { headerHeight.intValue.toDp() }
    Box(Modifier.fillMaxSize()) {
        // Content box, captured as the backdrop for the glass header. The content starts below the
        // header and ends above the bottom inset.
        Box(Modifier.fillMaxSize().backdropSource(backdrop)) {
            content(PaddingValues(top = headerDp, bottom = LocalBottomInset.current))
        }
        // When fullBleed is true the bar gets a vertical gradient from the card colour to the
        // background colour. Otherwise it gets the backdrop surface tinted with the background
        // colour at 0.5 alpha in the dark theme and 0.46 otherwise.
        val surface = if (fullBleed) {
            Modifier.background(Brush.verticalGradient(listOf(colors.card, colors.bg)))
        } else {
            Modifier.glass(
                backdrop, 0.dp,
                colors.bg.copy(alpha = if (colors.dark) 0.5f else 0.46f), colors.bg, 26.dp, 0.dp,
                specular = false,
            )
        }
        // The size listener sits on the full-width bar, so the bar's height is what pads the
        // content. The header is composed inside a column, so several header rows stack and all
        // count toward the measured height.
        Column(Modifier.fillMaxWidth().onSizeChanged { headerHeight.intValue = it.height }.then(surface)) {
            topBar()
            // A thin divider under the header appears only when LocalGlass is true and this
            // screen is not full-bleed.
            if (LocalGlass.current && !fullBleed) {
                HorizontalDivider(thickness = 0.5.dp, color = colors.line.copy(alpha = 0.6f))
            }
        }
        // The overlay is emitted last in the outer box, after both content and header, and
        // receives the same backdrop.
        overlay(backdrop)
    }
}
