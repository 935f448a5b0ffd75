/*
 * Encrypts backup JSON on the IO dispatcher using the password held in Compose state.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.BackupCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exceptions from encryption propagate to the caller.
 */
suspend fun encryptBackup(json: String, exportPassword: MutableState<String>): String =
    withContext(Dispatchers.IO) { BackupCrypto.encrypt(json, exportPassword.value) }
