/*
 * Sets the route mode to the fixed value "rule", with no input or result handling.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

private suspend fun setRuleRouteMode() {
    Repo.setRouteMode("rule")
}
