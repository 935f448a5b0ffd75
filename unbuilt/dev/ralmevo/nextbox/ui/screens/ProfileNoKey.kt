package dev.ralmevo.nextbox.ui.screens

// Default item key: none
object ProfileNoKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored; every item gets null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
