/*
 * Suspending wrapper that returns whatever cached key the license reports, possibly null.
 */
package ru.sytanex.styleguide

internal suspend fun tokenGalleryAppCachedKey(license: ProLicense): String? =
    license.cachedKey()
