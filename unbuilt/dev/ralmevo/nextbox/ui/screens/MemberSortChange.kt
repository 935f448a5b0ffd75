/*
 * Cycles one policy's member sort when a sort key is chosen.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.ui.Sorting
import androidx.compose.runtime.MutableState

internal class MemberSortChange(
    private val p: PolicyView,
    private val memberSort: MutableState<Map<Long, MemberSort>>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // A key other than the stored one starts its direction from empty.
        val cur = memberSort.value[p.id]?.let { s -> if (s.by == it) s.dir else "" } ?: ""
        val nx = when (it) {
            "speed" -> Sorting.nextHighFirst(cur)
            else -> Sorting.next(cur)
        }
        // When the direction cycles back to empty, the key is cleared too.
        memberSort.value = memberSort.value + (p.id to MemberSort(if (nx.isEmpty()) "" else it, nx))
    }
}
