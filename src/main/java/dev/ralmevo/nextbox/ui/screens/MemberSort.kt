/*
 * Holds a member sort choice as two strings, both empty by default.
 */
package dev.ralmevo.nextbox.ui.screens

data class MemberSort(val by: String = "", val dir: String = "")
