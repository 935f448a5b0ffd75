/*
 * Groups plain value types under one object; the two serializable ones give every field a default,
 * so decoding tolerates missing fields.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable
import unnamed.u81

object Repo {

    @Serializable
    data class ImportResult(
        val message: String = "",
        val android: u81? = null,
    )

    /** Request for a subscription name for [url], with [suggest] as the proposed name. */
    data class NameAsk(val url: String, val suggest: String)

    /**
     * ok is nullable, giving three states: true, false or null.
     */
    class Notice(val text: String, val ok: Boolean?)

    /** Snapshot of a running speed test; all zero/empty by default. */
    data class SpeedRun(
        val total: Int = 0,
        val done: Int = 0,
        val current: Long = 0,
        val live: Long = 0,
        val waiting: Set<Long> = emptySet(),
    )

    /**
     * needName and suggest default to false and empty, so a bare message decodes.
     */
    @Serializable
    data class SubscriptionAdd(
        val message: String = "",
        val needName: Boolean = false,
        val suggest: String = "",
    )
}
