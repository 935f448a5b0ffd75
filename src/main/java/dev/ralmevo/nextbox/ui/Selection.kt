/*
 * Holds picked keys as Compose state, so readers recompose on every change.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Multi-select for a list. Owns the selection `Set<K>` itself; `null` means
 * selection mode is off.
 */
class Selection<K> {
    var picked by mutableStateOf<Set<K>?>(null)
    val active get() = picked != null
    val count get() = picked?.size ?: 0
    fun has(key: K) = picked?.contains(key) == true
    /**
     * An empty key list never counts as all picked.
     */
    fun all(keys: List<K>) = keys.isNotEmpty() && picked?.containsAll(keys) == true
    fun start(first: K? = null) { picked = if (first != null) setOf(first) else emptySet() }
    fun stop() { picked = null }
    /**
     * Does nothing while selection mode is off.
     */
    fun toggle(key: K) { val s = picked ?: return; picked = if (key in s) s - key else s + key }
    /**
     * If every key is already picked, clears to empty; otherwise picks exactly these, turning
     * selection on.
     */
    fun toggleAll(keys: List<K>) { picked = if (keys.isNotEmpty() && picked?.containsAll(keys) == true) emptySet() else keys.toSet() }
}
