/*
 * Animates a group change when the selected side key changes, sliding in from the direction given
 * by the sidebar order.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.ui.Motion
import kotlinx.coroutines.CoroutineScope

class GroupSwapAnimation(
    private val sideKey: Any,
    private val swap: Animatable<Float, AnimationVector1D>,
    private val lastKey: MutableState<Any?>,
    private val fromCard: MutableState<Boolean>,
    private val groups: () -> List<Group>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (sideKey == lastKey.value) return
        // A change that came from a card only records the new key and clears the flag, with no
        // animation.
        if (fromCard.value) {
            fromCard.value = false
            lastKey.value = sideKey
            return
        }
        // 侧栏顺序：策略页在前，其后依次为各分组
        val order = listOf("policies") + groups().map { it.id as Any }
        // indexOf returns -1 for keys not in the order, so a null or missing last key always
        // counts as forward.
        val forward = order.indexOf(sideKey) >= order.indexOf(lastKey.value)
        val sign = if (forward) 1f else -1f
        lastKey.value = sideKey
        // Starting at +1 or -1 and settling at 0 makes the slide come from the side of travel.
        swap.snapTo(sign)
        swap.animateTo(0f, Motion.slow())
    }
}
