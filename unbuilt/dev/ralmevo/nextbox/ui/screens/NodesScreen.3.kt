/*
 * Helpers for a nodes screen: a function that routes latency tests for a group of ids, a clickable
 * sheet row, and a dialog with up to three text fields. testGroup reads the sort setting from app
 * state and either calls Repo.testLatency with or without a sort mode, or parks the ids in
 * pendingSortIds. TwoFieldDialog keeps each field's text in remembered state and passes trimmed
 * values to its callbacks when confirmed.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbLabeledField
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * The result depends on the id count and the sortAfterTest setting. Fewer than two ids, or the
 * setting "none", gives a plain test. An empty setting stores the ids in pendingSortIds and starts
 * no test. Any other value is passed to the test as the sort mode.
 */
private fun testGroup(appState: State<AppState>, pendingSortIds: MutableState<List<Long>?>, ids: List<Long>) {
    val sortAfterTest = appState.value.settings.sortAfterTest
    // A single id has nothing to sort, so the sort setting is only looked at for two or more ids.
    if (ids.size >= 2 && sortAfterTest != "none") {
        if (sortAfterTest.isEmpty()) {
            // No sort mode set: keep the ids pending instead of testing now
            pendingSortIds.value = ids
            return
        }
        // The early return keeps the plain test below from also running for the same ids.
        Repo.testLatency(ids, sortAfterTest)
        return
    }
    Repo.testLatency(ids)
}

@Composable
private fun SheetItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    val c = Nb.c
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null content description, the label text is the row's only readable name.
        Icon(icon, null, Modifier.size(24.dp), tint = c.accentInk)
        Spacer(Modifier.width(16.dp))
        Text(label, color = c.text, style = NbType.body)
    }
}

@Composable
fun TwoFieldDialog(
    title: String,
    firstLabel: String,
    secondLabel: String?,
    firstInitial: String,
    secondInitial: String,
    confirmText: String,
    onDismiss: () -> Unit,
    message: String? = null,
    thirdLabel: String? = null,
    thirdInitial: String = "",
    thirdPlaceholder: String = "",
    thirdHint: String = "",
    onThird: (String) -> Unit = {},
    onConfirm: (String, String) -> Unit
) {
    // remember has no keys, so later changes to firstInitial, secondInitial or thirdInitial do not
    // reset the fields once they are shown. Only the user's edits change them.
    var first by remember { mutableStateOf(firstInitial) }
    var second by remember { mutableStateOf(secondInitial) }
    var third by remember { mutableStateOf(thirdInitial) }
    NbAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            NbButton(confirmText, onClick = {
                if (thirdLabel != null) {
                    // onThird is called before onConfirm, so a caller can store the third value
                    // before acting on the first two. It is never called when thirdLabel is null.
                    onThird(third.trim())
                }
                onConfirm(first.trim(), second.trim())
            })
        },
        dismissButton = {
            NbButton(T("取消"), onDismiss, kind = BtnKind.Secondary)
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (message != null) {
                    Text(message, color = Nb.c.muted, style = NbType.small)
                }
                NbField(
                    first,
                    { first = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(firstLabel) },
                    singleLine = true
                )
                // When secondLabel is null this field is not shown, yet onConfirm still receives
                // second, which then stays the trimmed secondInitial.
                if (secondLabel != null) {
                    NbField(
                        second,
                        { second = it },
                        Modifier.fillMaxWidth(),
                        label = { Text(secondLabel) },
                        singleLine = true
                    )
                }
                // The third field appears only when thirdLabel is given, and it uses the labeled
                // variant with its own placeholder and hint.
                if (thirdLabel != null) {
                    NbLabeledField(
                        thirdLabel,
                        third,
                        { third = it },
                        placeholder = thirdPlaceholder,
                        hint = thirdHint,
                        singleLine = true
                    )
                }
            }
        }
    )
}
