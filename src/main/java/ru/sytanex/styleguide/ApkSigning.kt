/*
 * Reports whether the installed package's signing certificate hashes, under SHA-256, to one fixed
 * lowercase hex string. On API 28 and up it checks the last entry of the signing certificate
 * history. Below that there must be exactly one legacy signature, since singleOrNull gives null
 * otherwise. A missing package or absent certificate yields false.
 */
package ru.sytanex.styleguide

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

fun hasReleaseSigner(context: Context): Boolean {
    val packageManager = context.packageManager
    val signature = try {
        if (Build.VERSION.SDK_INT >= 28) {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo
                ?.signingCertificateHistory
                ?.lastOrNull()
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                .signatures
                ?.singleOrNull()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    } ?: return false
    return MessageDigest.getInstance("SHA-256")
        .digest(signature.toByteArray())
        .joinToString("") { "%02x".format(it.toInt() and 0xff) } ==
        "7fddb633caf31d9b8de4e709a37724cfbfe167d4617d951a259f9466e078af85"
}
