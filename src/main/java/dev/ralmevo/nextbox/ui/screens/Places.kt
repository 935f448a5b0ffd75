/*
 * Looks up display words for place keys from a JSON table supplied by Nbcore, decoded lazily once
 * into a map from key to a list of words. name turns a key into its first listed word, and named
 * tests whether a free-text query matches a key itself or any of its words. Any failure while
 * reading or decoding leaves an empty map, so both methods then fall back to plain key comparison.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.nbJson
import dev.ralmevo.nextbox.nbcore.Nbcore

object Places {
    /**
     * Holds the decoded word map; it is computed on first access and reused by every later name
     * and named call.
     */
    private val words: Map<String, List<String>> by lazy { loadWordMap() }

    // Falls back to an empty map when the word list cannot be read or parsed
    fun loadWordMap(): Map<String, List<String>> =
        // The codec chain decodes a JSON object whose values are string arrays into
        // Map<String, List<String>>; a decode failure is caught and becomes the empty map.
        runCatching { nbJson.decodeFromString<Map<String, List<String>>>(Nbcore.placeWords()) }.getOrDefault(emptyMap())

    // Falls back to the key itself when the key is absent or its list is empty, e.g. an unknown
    // key returns that key unchanged.
    fun name(key: String): String = words[key]?.firstOrNull() ?: key

    fun named(key: String, query: String): Boolean {
        // A case-insensitive match of the key itself wins before the word list is consulted.
        if (key.equals(query, ignoreCase = true)) return true
        // A word matches if it contains the query, or the query contains a word of at least two
        // characters, e.g. word "Berlin" matches query "ber" and query "berlin west"; a one-letter
        // word can only match by the first rule, and an empty query matches any key with at least
        // one word.
        return words[key].orEmpty().any { name ->
            name.contains(query, ignoreCase = true) || (query.contains(name, ignoreCase = true) && name.length >= 2)
        }
    }
}
