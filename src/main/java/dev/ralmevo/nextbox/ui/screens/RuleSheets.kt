/*
 * The bottom sheet the app's pickers and editors open in, and the two helpers that let a list
 * live inside one: a height cap relative to the screen, and a scroll connection that keeps the
 * list's own scrolling from dragging the sheet.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.ui.theme.Nb

/**
 * A modal bottom sheet on the card colour, opaque over a background image, fully expanded. With [flat] the content scrolls as one
 * column; a sheet that brings its own scrolling list passes false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NbSheet(onDismiss: () -> Unit, flat: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    val c = Nb.c
    ModalBottomSheet(
        onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = c.card.copy(alpha = 1f),
        contentColor = c.text,
    ) {
        val body = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 24.dp)
        Column(if (flat) body.verticalScroll(rememberScrollState()) else body, content = content)
    }
}

/** [fraction] of the screen height, but at most [max]. */
@Composable
fun sheetListHeight(fraction: Float, max: Dp): Dp = minOf(LocalConfiguration.current.screenHeightDp.dp * fraction, max)

// Takes whatever scroll or fling the list leaves over, so it never reaches the sheet.
private val KeepInSheet = object : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset = available

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity = available
}

/** Keeps a list's scrolling inside the sheet it sits in. */
fun Modifier.staysInSheet(): Modifier = nestedScroll(KeepInSheet)
