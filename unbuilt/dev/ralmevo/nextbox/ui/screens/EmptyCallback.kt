/*
 * One shared callback that does nothing, for places that require an action.
 */
package dev.ralmevo.nextbox.ui.screens

internal object EmptyCallback : Function0<Unit> {
    override operator fun invoke() {
    }
}
