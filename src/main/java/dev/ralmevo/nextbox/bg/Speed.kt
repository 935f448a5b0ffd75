/*
 * Upload and download figures in bytes: a rate per second (Box.speed, the history) or a running
 * total (Box.session).
 */
package dev.ralmevo.nextbox.bg

/** Upload and download, in bytes or bytes per second. */
data class Speed(val up: Long = 0, val down: Long = 0)
