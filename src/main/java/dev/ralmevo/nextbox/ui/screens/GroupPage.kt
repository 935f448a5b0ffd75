/*
 * Holds one Group for a page, and that Group may be null.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group

data class GroupPage(val group: Group?)
