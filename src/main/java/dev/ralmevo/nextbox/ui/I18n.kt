/*
 * Translates a Chinese UI key through Lang and, when arguments are given, formats the result with
 * Locale.US.
 */
package dev.ralmevo.nextbox.ui

import java.util.Locale

/**
 * UI 文案：翻译后按参格式化（格式化用 US 区域）。
 * The translated template is used as the format, so each translation must keep the key's
 * placeholders or String.format throws.
 */
fun T(zh: String, vararg args: Any?): String = String.format(Locale.US, Lang.translate(zh), *args)

fun T(zh: String): String = Lang.translate(zh)
