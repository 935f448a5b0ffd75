/*
 * Decrypts backup text with a password on the IO dispatcher, yielding null if decryption throws.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.BackupCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun decryptBackup(text: String, pw: String) =
    withContext(Dispatchers.IO) { runCatching { BackupCrypto.decrypt(text, pw) }.getOrNull() }
