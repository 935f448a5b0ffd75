/*
 * Lists every overlay kind, each data class holding the values it needs to open.
 */
package dev.ralmevo.nextbox.ui

/**
 * Sealed, so an exhaustive when must cover each kind.
 */
sealed interface Overlay {
    data class Editor(val id: Long, val type: String = "vless") : Overlay

    data class RouteTest(val host: String, val pkg: String) : Overlay

    data object Rules : Overlay

    data object PerApp : Overlay

    data object Scan : Overlay

    data class Chain(val id: Long, val exit: Long = 0L) : Overlay

    data class Policy(val id: Long) : Overlay

    data class RuleSet(val index: Int) : Overlay

    data class Page(val key: String) : Overlay
}
