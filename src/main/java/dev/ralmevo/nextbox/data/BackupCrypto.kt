package dev.ralmevo.nextbox.data

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable

/**
 * Encrypted backup containers.
 *
 * Key derivation: PBKDF2-HMAC-SHA256 → AES-256-GCM with a random 16-byte salt and 12-byte IV per
 * backup. The wrapper is JSON:
 *   { app, encrypted: true, kdf, iterations, salt, iv, data }  // all binary fields base64
 *
 * `iterations` is read from the file on import, clamped to 1..5,000,000.
 */
object BackupCrypto {

    @Serializable
    data class Envelope(
        val app: String = "NextBox",
        val encrypted: Boolean = true,
        val kdf: String = "PBKDF2-HMAC-SHA256",
        val iterations: Int = 210_000,
        val salt: String,     // base64
        val iv: String,       // base64
        val data: String      // base64 ciphertext (+ GCM tag)
    )

    /**
     * The substring check skips a full parse for plain backups, and any parse failure counts as
     * not encrypted.
     */
    fun isEncrypted(text: String): Boolean =
        text.contains("\"encrypted\"") &&
            runCatching { nbJson.decodeFromString(Envelope.serializer(), text).encrypted }.getOrDefault(false)

    fun encrypt(plaintext: String, password: String): String {
        val rnd = SecureRandom()
        val salt = ByteArray(16).also { rnd.nextBytes(it) }
        // The IV is fresh per backup, since GCM must never reuse an IV with a key.
        val iv = ByteArray(12).also { rnd.nextBytes(it) }
        // Envelope's default iterations must equal ITERATIONS, because only the default is
        // written; if they differ, new backups won't decrypt.
        val it = ITERATIONS
        val key = key(password, salt, it)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        }
        val ct = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        return nbJson.encodeToString(
            Envelope.serializer(),
            Envelope(salt = salt.b64(), iv = iv.b64(), data = ct.b64())
        )
    }

    /** Throws on a wrong password or a tampered/corrupt file (GCM authentication failure). */
    fun decrypt(text: String, password: String): String {
        val env = nbJson.decodeFromString(Envelope.serializer(), text)
        // The count is read from the file, so it is clamped: PBEKeySpec rejects non-positive
        // values, and the upper bound caps key-derivation time.
        val iterations = env.iterations.coerceIn(1, 5_000_000)
        val key = key(password, env.salt.un64(), iterations)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, env.iv.un64()))
        }
        // A wrong password or altered data fails the GCM tag check here.
        val pt = cipher.doFinal(env.data.un64())
        return pt.toString(Charsets.UTF_8)
    }

    private fun key(password: String, salt: ByteArray, iterations: Int): SecretKeySpec {
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, 256)
        val enc = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return SecretKeySpec(enc, "AES")
    }

    private const val ITERATIONS = 210_000
    private fun ByteArray.b64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
    private fun String.un64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
}
