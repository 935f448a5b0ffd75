/*
 * Runs a block into a Result, then always refreshes state and ignores any refresh error.
 */
package dev.ralmevo.nextbox.data

private suspend fun <T> Repo.callImpl(block: () -> T): Result<T> = runCatching(block).also { try { refreshNow() } catch (_: Throwable) {} }
