/*
 * Renders one row of a lazy list of profiles. It looks up the profile at the given index and wraps
 * it in modifiers for press position, item animation, drag follow and long-press drag. It then
 * draws NodeRow and its context menu inside one Box. The menu's open flag and its press offset are
 * remembered per item and shared by the press, long-press, context and dismiss handlers and
 * NbContextMenu. Selection, testing membership, pick state, search query, group label and flash
 * are read from the passed State objects on every recomposition.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.DragState
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.longPressDrag
import dev.ralmevo.nextbox.ui.pressPosition
import dev.ralmevo.nextbox.ui.NbContextMenu
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

/**
 * The index must fall inside items, otherwise the lookup throws.
 */
class NodesScreenItemContent(private val items: List<Profile>, private val drag: DragState, private val follow: Modifier, private val list: LazyListState, private val shown: List<Profile>, private val canDrag: Boolean, private val profiles: State<List<Profile>>, private val scope: CoroutineScope, private val toast: Toaster, private val picked: MutableState<Set<Long>?>, private val arranged: MutableState<Boolean>, private val groupNames: Map<Long, String>, private val state: State<Repo.State>, private val testing: State<Set<Long>>, private val query: MutableState<String?>, private val search: MutableState<SearchOptions>, private val flash: MutableState<Long?>, private val onEdit: Function1<Profile, Unit>, private val onNewChain: Function1<Profile?, Unit>, private val speedIds: MutableState<Set<Long>>, private val dialog: MutableState<Boolean>, private val speedActive: State<Boolean>, private val unlockFor: MutableLongState, private val qr: MutableState<Boolean>, private val deleting: MutableState<Boolean>) { @Composable operator fun invoke(itemScope: LazyItemScope, index: Int) {
    val profile = items[index]
    // A null set leaves pickedState null, and together with canDrag being false it is the only
    // case that enables the long-click context handler.
    val pickSet = picked.value
    // Remembered without keys, so the flag survives recomposition of this item and is shared by
    // the long-press, context and dismiss handlers.
    val menuOpen = remember {
        mutableStateOf(false)
    }
    // The press offset is written through NodeActionHandler by pressPosition and read back as the
    // menu anchor.
    val menuPress = remember {
        mutableStateOf(Offset.Zero)
    }
    val onPress = remember {
        NodeActionHandler(
            menuPress,
        )
    }
    val pressModifier = Modifier.pressPosition(onPress)
    val base = Motion.base()
    // item placement animation is off while a row is being dragged
    val anim = if (drag.key != null) null else Motion.itemPlacement
    val back = Motion.fast()
    // The animateItem arguments are the fade-in, placement and fade-out specs, in that order. The
    // follow and dragRow modifiers are applied after them, keyed by this row's id.
    val rowModifier = with(itemScope) {
        pressModifier.animateItem(
            base,
            anim,
            back,
        )
    }.then(follow)
        .dragRow(drag, profile.id)
    val rowKey = profile.id
    // The ids of the visible list, in order, are recomputed on every recomposition and handed to
    // longPressDrag along with this row's key.
    val keys = shown.map { it.id }
    // The handler is keyed on shown, so it is rebuilt whenever the visible list changes instead of
    // holding an old one.
    val onPlacement = remember(
        shown,
    ) {
        PlacementHandler(
            shown,
            arranged,
        )
    }
    // The handler is rebuilt whenever the profiles state, scope or toaster instance changes.
    val onDrop = remember(
        profiles,
        scope,
        toast,
    ) {
        DropHandler(scope, arranged, profiles, toast)
    }
    val onLongPress = remember {
        LongPressHandler(
            menuOpen,
        )
    }
    val dragModifier = rowModifier.longPressDrag(
        drag,
        list,
        rowKey,
        keys,
        6.dp,
        canDrag,
        onPlacement,
        onDrop,
        onLongPress,
    )
    // the row and its context menu share one box so the menu anchors at the press position
    Box(modifier = dragModifier) {
        // A row counts as selected only when its id matches and selectedPolicy is 0L. A matching
        // id with policy 3 is not selected.
        val selected = profile.id == state.value.selectedId && state.value.selectedPolicy == 0L
        val contains = profile.id in testing.value
        // The value has three states: null when there is no pick set, otherwise true or false for
        // membership.
        val pickedState = pickSet?.let { profile.id in it }
        // A null query becomes an empty string, and surrounding spaces are dropped, so "  ab "
        // becomes "ab".
        val trimmedQuery = (query.value ?: "").trim()
        // A group label is shown only while a query exists, even a blank one, and allGroups is
        // set. A groupId missing from the map yields null.
        val groupName = if (query.value != null && search.value.allGroups) {
            groupNames[profile.groupId]
        } else {
            null
        }
        // drag.key holds the id of the lifted row, so exactly that row is drawn as lifting.
        val lifting = drag.key == profile.id
        val flashing = flash.value == profile.id
        val onLongClick = if (canDrag || pickSet != null) {
            null
        } else {
            remember {
                ContextHandler(
                    menuOpen,
                )
            }
        }
        val rowProfile = profile
        // The handler is keyed on the pick set and profile, so a click always sees the current
        // pick set. It writes changes back through picked.
        val onClick = remember(
            pickSet,
            rowProfile,
            toast,
            scope,
        ) {
            RowClickHandler(pickSet, rowProfile, toast, scope, picked)
        }
        NodeRow(
            p = rowProfile,
            selected = selected,
            inGroup = contains,
            picked = pickedState,
            query = trimmedQuery,
            groupName = groupName,
            lifting = lifting,
            onClick = onClick,
            onLongClick = onLongClick,
            flashing = flashing,
        )
        val menuVisible = menuOpen.value
        val menuAnchor = menuPress.value
        val onMenuDismiss = remember {
            MenuDismissHandler(
                menuOpen,
            )
        }
        // The menu content receives the shared menuOpen and picked states, so its actions can
        // close the menu or change the selection.
        NbContextMenu(
            open = menuVisible,
            anchor = menuAnchor,
            onDismiss = onMenuDismiss,
            content = MenuContent(onEdit, rowProfile, scope, toast, onNewChain, menuOpen, speedIds, dialog, speedActive, testing, unlockFor, qr, picked, deleting),
        )
    }
} }
