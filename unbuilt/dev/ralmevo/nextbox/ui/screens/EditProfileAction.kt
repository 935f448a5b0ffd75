/*
 * Click handler that passes the profile's id to the onEdit callback.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

internal class EditProfileAction(
    private val onEdit: (Long) -> Unit,
    private val p: Profile,
) : () -> Unit {
    override fun invoke() {
        onEdit(p.id)
    }
}
