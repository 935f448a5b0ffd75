/*
 * Pairs a graphics layer, fixed at construction, with an origin kept in a snapshot state. Reads
 * and writes go through the state, so a moved backdrop redraws the glass that samples it.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * 背景图层，以及它在整个视图中的位置。
 */
class Backdrop(val layer: GraphicsLayer) {
    /**
     * 这张背景图在整个视图里的原点位置。
     */
    var origin by mutableStateOf(Offset.Zero)
}
