/*
 * Closes the row's overflow menu by writing false into its shared state.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState

/** 节点行溢出菜单的关闭回调。 */
class NodesRowMenuClose(
    private val rowMenu: MutableState<Boolean>,
) : (() -> Unit) {

    override fun invoke() {
        setRowMenu(rowMenu, false)
    }
}
