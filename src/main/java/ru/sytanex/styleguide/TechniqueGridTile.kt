/*
 * Draws one technique tile for a given index from items, passing its title, its photo and, when
 * showSwatches is set, its swatch to RenderTile.
 */
package ru.sytanex.styleguide

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class TechniqueGridTile(
    private val items: List<Technique>,
    private val columns: Int,
    private val showDetailsArrow: Boolean,
    private val onOpen: (Technique) -> Unit,
    private val showSwatches: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // One column gives a large tile with aspect ratio 1.62, and more columns give 1.38; the
        // click lambda is remembered per onOpen and item.
        RenderTile(
            title = item.title,
            art = item.photo,
            modifier = Modifier.aspectRatio(if (columns == 1) 1.62f else 1.38f),
            large = columns == 1,
            swatch = if (showSwatches) item.swatch else null,
            showArrow = showDetailsArrow,
            onClick = remember(onOpen, item) { { onOpen(item) } },
        )
    }
}
