/*
 * Renders one group chip per lazy-list index. A chip is marked selected when its group id equals
 * currentGroupId in NodesState. Clicks go to groupChipAction with the shared scope and picked set.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.ui.Chip

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class GroupChip(
    private val items: List<Group>,
    private val scope: CoroutineScope,
    private val state: State<NodesState>,
    private val picked: MutableState<Set<Long>?>,
) : @Composable LazyItemScope.(Int, Composer, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val g: Group = items[index]
        // Reading state.value during composition recomposes the chip when currentGroupId changes.
        val isSelected: Boolean = g.id == state.value.currentGroupId
        val onClick: () -> Unit = { groupChipAction(scope, picked, g) }
        return Chip(g.displayName, isSelected, onClick)
    }
}
