/*
 * Wraps a call to finishCustom as a function object that takes no arguments, capturing the five
 * values it needs when it is built.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import unnamed.cs0
import unnamed.et0
import unnamed.j61

/** Function reference to ThemeSheet's finishCustom, bound to the current picker state. */
private class FinishCustomCallback(
    private val current: Long,
    private val onChange: (Color) -> Unit,
    private val pick: ThemePick,
    private val recent: List<String>,
    private val editing: MutableState<Boolean>,
) : et0(
        0,
        j61::class.java,
        "finishCustom",
        "ThemeSheet\$finishCustom(JLkotlin/jvm/functions/Function1;Ldev/ralmevo/nextbox/ui/screens/ThemePick;Ljava/util/List;Landroidx/compose/runtime/MutableState;)V",
        0,
    ),
    cs0<Unit> {
    /**
     * The arity of 0 given to et0 matches cs0<Unit>. Every call replays the values captured at
     * construction, so current, pick and recent never change.
     */
    override fun invoke() {
        finishCustom(current, onChange, pick, recent, editing)
    }
}
