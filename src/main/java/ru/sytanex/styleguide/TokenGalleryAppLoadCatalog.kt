/*
 * Loads the catalog with the key held at call time; if that throws, it retries once with a null
 * key, and a second failure becomes the Result.
 */
package ru.sytanex.styleguide

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun tokenGalleryAppLoadCatalog(
    context: Context,
    contentKey: MutableState<String?>,
): Result<Catalog> =
    runCatching { loadCatalog(context, contentKey.value) }
        .recoverCatching { loadCatalog(context, null) }
