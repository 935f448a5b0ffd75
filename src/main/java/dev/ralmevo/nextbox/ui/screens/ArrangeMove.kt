/*
 * Moves one profile within a copy of shown and publishes the copy as arranged.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import androidx.compose.runtime.MutableState

internal class ArrangeMove(
    private val shown: List<Profile>,
    private val arranged: MutableState<List<Profile>?>
) : Function2<Int, Int, Unit> {
    override fun invoke(from: Int, to: Int) {
        val l = shown.toMutableList()
        // With [a,b,c], from 0 to 2 gives [b,c,a].
        l.add(to, l.removeAt(from))
        arranged.value = l
    }
}
