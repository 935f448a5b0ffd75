/*
 * Watches the card pager's current page and turns each new page into either a policies view or a
 * group switch, setting fromCard and clearing picked first.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 卡片页左右翻动时同步激活组：页下标对卡片数取模，页类型按当前卡片列表映射。
 * 无组的页显示策略并加载策略，其余页切到对应组。
 */
internal suspend fun observeCardPages(
    cardPager: PagerState,
    scope: CoroutineScope,
    cardList: State<List<GroupPage>>,
    cardNow: State<Int>,
    fromCard: MutableState<Boolean>,
    picked: MutableState<Long?>,
    showPolicies: MutableState<Boolean>,
) = snapshotFlow { cardPageIndex(cardPager) }.collect { raw ->
    val cards = cardList.value
    // Kept at least 1 so an empty list cannot divide by zero; the size check below then skips any
    // switch.
    val c = cards.size.coerceAtLeast(1)
    // Wraps even negative pages into range: raw -1 with 3 cards gives ((-1 % 3) + 3) % 3 = 2.
    val i = ((raw % c) + c) % c
    if (i != cardNow.value && i < cards.size) {
        val p = cards[i]
        fromCard.value = true  // 标记本次切组由滑卡触发
        picked.value = null
        val g = p.group
        if (g == null) { showPolicies.value = true; scope.launch { Repo.loadPolicies() } }
        else { showPolicies.value = false; Repo.selectGroupNow(g.id) }
    }
}

/** 卡片翻页器的当前页下标。 */
private fun cardPageIndex(pager: PagerState): Int = pager.currentPage
