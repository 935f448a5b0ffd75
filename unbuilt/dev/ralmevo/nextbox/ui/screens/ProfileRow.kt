/*
 * Renders one profile row per lazy-list index. It derives active, testing and pick flags from
 * shared Compose state, builds the row's click callbacks, and passes all of them to NodeRow. The
 * QR callback writes a name and link pair into qr. The direct delete callback launches
 * Repo.deleteProfiles on the given scope.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfileRow(
    private val items: List<Profile>,
    private val scope: CoroutineScope,
    private val onEdit: (Profile) -> Unit,
    private val toast: (String) -> Unit,
    private val picked: MutableState<Set<Long>?>,
    private val state: State<NodesState>,
    private val testing: State<Set<Long>>,
    private val qr: MutableState<Pair<String, String>?>,
) : @Composable LazyItemScope.(Int, Composer, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val p: Profile = items[index]
        // picked holds null outside multi-select mode, and that null carries into isPicked below
        // rather than becoming false.
        val multi: Set<Long>? = picked.value
        val isActive: Boolean = p.id == state.value.selectedId
        val isTesting: Boolean = (p.id in testing.value)
        val isPicked: Boolean? = multi?.contains(p.id)
        // animateItem is only reachable on LazyItemScope, so the modifier is built inside
        // with(itemScope).
        val modifier: Modifier = with(itemScope) { Modifier.animateItem() }

        val toggleAdd: () -> Unit = toggleSelectAction(multi, p, scope, picked)
        val onPick: () -> Unit = selectProfileAction(p, picked)
        val onEditAction: () -> Unit = editProfileAction(onEdit, p)
        val onRemoveAction: () -> Unit = requestDeleteAction(p)
        val onShare: () -> Unit = shareProfileAction(p, toast, scope)
        // Builds the share link, then shows it as a QR code titled with the profile name
        val onQr: () -> Unit =
            { shareLink(scope, toast, p) { text -> qr.value = Pair(p.name, text) } }
        // Deletes just this profile by id, launched on the captured scope so the click handler
        // returns at once.
        val onDelete: () -> Unit = { scope.launch { Repo.deleteProfiles(listOf(p.id)) } }
        return NodeRow(
            p,
            isActive,
            isTesting,
            isPicked,
            modifier,
            toggleAdd,
            onPick,
            onEditAction,
            onRemoveAction,
            onShare,
            onQr,
            onDelete
        )
    }
}
