/*
 * Binds the arguments for one art-bitmap read into a suspend callable that forwards them to
 * readArt.
 */
package ru.sytanex.styleguide

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

private class ArtBitmapLoader(
    private val blocks: CatalogBlocks,
    private val file: String,
    private val large: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): Bitmap? = readArt(blocks, file, large)
}
