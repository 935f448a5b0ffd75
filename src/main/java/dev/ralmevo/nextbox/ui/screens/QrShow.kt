package dev.ralmevo.nextbox.ui.screens

// {QR 显示}
data class QrShow(
    val name: String,
    val link: String,
    val details: List<Pair<*, *>> = emptyList(),
    val subscription: Boolean = false,
)
