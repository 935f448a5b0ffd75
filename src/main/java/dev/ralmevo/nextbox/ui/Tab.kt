/*
 * The shell's five tabs, in nav-bar order, each with its label key (shown through T) and icon.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val label: String, val icon: ImageVector) {
    Home("首页", NbIcons.home),
    Nodes("节点", NbIcons.globe),
    Usage("用量", NbIcons.chart),
    Activity("活动", NbIcons.activity),
    Settings("设置", NbIcons.settings),
}
