package com.solrinex.app.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Per-group encryption of chat text and files. No key exchange exists, so the key is computed from
 * the group id alone and every member of a group derives the same one; so can anyone who knows the
 * id, the server included. Layout: 12-byte random IV, then AES-GCM ciphertext; text is that in Base64.
 */
object ChatCrypto {
    private val random = SecureRandom()

    private fun key(groupId: Int) = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("chat-group-$groupId".toByteArray()), "AES")

    fun encryptBytes(data: ByteArray, groupId: Int): ByteArray {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(groupId), GCMParameterSpec(128, iv))
        return iv + cipher.doFinal(data)
    }

    /** Null when the bytes were not encrypted for this group (or are damaged). */
    fun decryptBytes(data: ByteArray, groupId: Int): ByteArray? = try {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(groupId), GCMParameterSpec(128, data, 0, 12))
        cipher.doFinal(data, 12, data.size - 12)
    } catch (_: Exception) { null }

    fun encrypt(plain: String, groupId: Int): String =
        Base64.encodeToString(encryptBytes(plain.toByteArray(Charsets.UTF_8), groupId), Base64.NO_WRAP)

    fun decrypt(cipher: String, groupId: Int): String? = try {
        decryptBytes(Base64.decode(cipher, Base64.NO_WRAP), groupId)?.toString(Charsets.UTF_8)
    } catch (_: Exception) { null }

    /** "yyyy-MM-dd HH:mm:ss" as HH:mm today, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    fun smartFormatTime(time: String): String {
        val date = try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time.take(19)) }
            catch (_: Exception) { null } ?: return time
        val t = Calendar.getInstance().apply { this.time = date }
        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        fun sameDay(a: Calendar, b: Calendar) =
            a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
        val pattern = when {
            sameDay(t, now) -> "HH:mm"
            sameDay(t, yesterday) -> "昨天 HH:mm"
            t.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
}
