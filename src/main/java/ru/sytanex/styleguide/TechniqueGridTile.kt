package ru.sytanex.styleguide

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class TechniqueGridTile(
    private val items: List<Technique>,
    private val columns: Int,
    private val showDetailsArrow: Boolean,
    private val onOpen: (Technique) -> Unit,
    private val showSwatches: Boolean,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        RenderTile(
            title = item.title,
            cover = item.photo,
            modifier = Modifier.aspectRatio(if (columns == 1) 1.62f else 1.38f),
            full = columns == 1,
            swatch = if (showSwatches) item.swatch else null,
            showDetailsArrow = showDetailsArrow,
            onClick = remember(onOpen, item) { { onOpen(item) } },
        )
    }
}
