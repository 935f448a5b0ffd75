/*
 * Holds the search filter options, where an empty region or type means that field is not filtered.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.Stable

/** 搜索筛选：仅可用 / 地区 / 类型。 */
@Stable
data class SearchFilter(
        val usable: Boolean = false,
        val region: String = "", // "" 全部；否则按地区过滤
        val type: String = "", // "" 全部；否则按类型过滤
        /** 是否覆盖全部分组。 */
        val allGroups: Boolean = false,
) {
    /**
     * True when any narrowing filter is set; allGroups is not counted.
     */
    val any: Boolean
        get() = usable || region.isNotEmpty() || type.isNotEmpty()
}
