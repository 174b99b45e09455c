/*
 * Activates a paid feature by trading a code for a server-signed entitlement, then keeps that
 * entitlement encrypted on the device so later launches can recover its content key offline.
 * activate posts the code with a per-device hash, checks the reply with verify, tests the key by
 * reading a catalog block, and stores the entitlement under an Android Keystore AES key. cachedKey
 * undoes that storage and runs verify again. Both paths refuse to work unless hasReleaseSigner
 * passes.
 */
package ru.sytanex.styleguide

import android.content.Context
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.net.URL
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val ACTIVATE_URL = "https://store.example/api/v1/licenses/activate"
const val PURCHASE_URL = "https://store.example/#buy"

private const val KEY_ALIAS = "token-gallery-pro-v1"

internal class ProLicense(private val context: Context) {
    /**
     * Holds the encrypted entitlement and, when ANDROID_ID is null or blank, the fallback
     * installation UUID.
     */
    private val preferences =
        context.getSharedPreferences("token_gallery_pro", Context.MODE_PRIVATE)

    /**
     * Computed once per instance and bound into every entitlement, so a stored entitlement only
     * verifies while this value stays the same. The id is ANDROID_ID when non-blank, else a UUID
     * saved under installation on first use. The result is the lowercase hex SHA-256 of the id
     * prefixed with token-gallery:, which is always 64 characters.
     */
    private val deviceHash: String by lazy {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        ).takeUnless(String::isNullOrBlank)
            ?: preferences.getString("installation", null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString("installation", it).apply()
            }
        MessageDigest.getInstance("SHA-256")
            .digest("token-gallery:$androidId".toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 255) }
    }

    /**
     * Returns the content key from the stored entitlement, or null when nothing is stored or any
     * step throws: a failed signer check, a missing Keystore key, a failed GCM tag check or a
     * failed verify.
     */
    fun cachedKey(): String? = runCatching {
        // Stored value is the 12-byte GCM IV followed by the ciphertext.
        val encrypted = Base64.decode(preferences.getString("entitlement", null) ?: return null, 0)
        require(hasReleaseSigner(context))
        // Passing false never creates a key here, so a missing Keystore key yields null rather
        // than a fresh key that could not decrypt the old data.
        val key = requireNotNull(wrappingKey(false))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The tag length is 128 bits, and the IV is read from the first 12 bytes of the stored
            // value.
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, encrypted, 0, 12))
        }
        val entitlement = cipher.doFinal(encrypted, 12, encrypted.size - 12).toString(Charsets.UTF_8)
        verify(entitlement)
    }.getOrNull()

    /**
     * Runs on the IO dispatcher and either returns the content key or throws. ActivationError
     * carries the message meant for the user, while other exceptions come from verify, the catalog
     * read or storage.
     */
    suspend fun activate(code: String): String = withContext(Dispatchers.IO) {
        if (!hasReleaseSigner(context)) {
            throw ActivationError(context.getString(R.string.invalid_apk_signature))
        }
        val entitlement = (URL(ACTIVATE_URL).openConnection() as HttpsURLConnection).run {
            try {
                // With redirects off, any 3xx reply falls into the else branch below.
                instanceFollowRedirects = false
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 12_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                val payload = JSONObject()
                    .put("code", code.trim())
                    .put("deviceHash", deviceHash)
                outputStream.use { it.write(payload.toString().toByteArray()) }
                when (responseCode) {
                    200 -> inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                        .let { JSONObject(it).getString("entitlement") }
                    400, 403, 404 -> throw ActivationError("Код не распознан. Проверьте его и попробуйте снова.")
                    409 -> throw ActivationError("Код уже активирован на другом устройстве.")
                    410 -> throw ActivationError("Срок действия кода истёк.")
                    429 -> throw ActivationError("Слишком много попыток. Попробуйте чуть позже.")
                    else -> throw ActivationError("Сервис активации временно недоступен.")
                }
            } finally {
                // Runs on success and on every thrown error, so the connection is always released.
                disconnect()
            }
        }
        val contentKey = verify(entitlement)
        // The index block is read with the new key before anything is stored, so an entitlement
        // whose key cannot read the assets is never cached.
        CatalogBlocks(context.assets, contentKey).read("p/index.bin")

        val key = requireNotNull(wrappingKey(true))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            // No IV is passed, so the cipher picks one. The next line prepends it in the layout
            // that cachedKey reads back.
            init(Cipher.ENCRYPT_MODE, key)
        }
        val encrypted = cipher.iv + cipher.doFinal(entitlement.toByteArray())
        // commit writes synchronously and returns false on failure. check turns that into an
        // IllegalStateException, so a lost write is not reported as a success.
        check(
            preferences.edit()
                .putString("entitlement", Base64.encodeToString(encrypted, Base64.NO_WRAP))
                .commit()
        )
        contentKey
    }

    /**
     * Accepts only payload.signature, with both parts in base64url without padding. It checks an
     * RSA SHA-256 signature over the raw payload bytes, then checks the claims and returns
     * contentKey. Any mismatch throws IllegalArgumentException through require.
     */
    private fun verify(entitlement: String): String {
        val parts = entitlement.split('.')
        require(parts.size == 2)
        val payload = Base64.decode(parts[0], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val signature = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAuJXZhVyz+9OTdk0+/7sK6srU23bT5+XTPj0lGSQAwVFq4PJQvSZhfRa5p+lKAGQ12RTsq55DyOJ558lQLz0mEPgINSiS/scex6gquZfrFVPkQz2yQ3l5pWi7zth5Cfe+4/AWY/xDE+YmoiUlFnSCGVA4y8YcxuirwQbzrlvaWPbHXaKA45qFc8SSl7ftN0CQWB3HMRnwsVemeNRBABAoD2oAludXPDyzeMk9T8fSFI3OxfvVXFw+7T5cEM8SmcKMZgUY+ZD8/0XcFzbUAkShKFW2LFqTTRJhBak3EiVRYED4okHbifnZyWAvOhANajkScQGj3fm26UAx2Hr7D01V4V/TN/B2YBdQqjSEXRLcTKS4pOwEKif4uPZk4Py15w+m5k0okAMnU+WD9OZSuyjAGuumYE5veADFaiukgeuMDV+reftA2iunj6hTt6jM6gYAY68s+lPThC8IfPTvAcSxSCMocKbr+ubN2iqmwgB7xweYf2OzQv8QHS5xBn1VGdunAgMBAAE=", Base64.DEFAULT)))
        val verifier = Signature.getInstance("SHA256withRSA")
        verifier.initVerify(publicKey)
        verifier.update(payload)
        require(verifier.verify(signature))

        val claims = JSONObject(payload.toString(Charsets.UTF_8))
        require(
            claims.getString("product") == "token-gallery-pro" &&
                claims.getString("deviceHash") == deviceHash,
        )
        val expiresAt = claims.getLong("expiresAt")
        // expiresAt is in seconds and 0 means no expiry. With expiresAt 1000 and a clock of 999500
        // ms, 999 is compared and the entitlement is still valid.
        require(expiresAt == 0L || expiresAt > System.currentTimeMillis() / 1000)
        val contentKey = claims.getString("contentKey")
        // The key must decode to exactly 32 bytes, which is 256 bits.
        require(Base64.decode(contentKey, 0).size == 32)
        return contentKey
    }

    /**
     * Returns the existing Keystore key under KEY_ALIAS. Only when none exists and create is true
     * does it generate a 256-bit AES key limited to GCM without padding.
     */
    private fun wrappingKey(create: Boolean): SecretKey? {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (store.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        if (!create) return null
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        generator.init(spec)
        return generator.generateKey()
    }
}
