/*
 * Draws one home-grid section tile for a given index, reading the section from items and its lock
 * state from sectionAvailable.
 */
package ru.sytanex.styleguide

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class HomeGridTile(
    private val items: List<Section>,
    private val sections: List<Section>,
    private val tile: Dp,
    private val columns: Int,
    private val sectionAvailable: (String) -> Boolean,
    private val onSection: (Section) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val section = items[index]
        // Only the section equal to sections.last() is wide and 12.dp taller, so a tile of 120.dp
        // gives 132.dp; sections must not be empty; the click lambda is remembered per onSection
        // and section.
        RenderTile(
            title = section.title,
            art = section.cover,
            modifier = Modifier.height(if (section == sections.last()) tile + 12.dp else tile),
            wide = section == sections.last(),
            large = columns == 1,
            locked = !sectionAvailable(section.id),
            onClick = remember(onSection, section) { { onSection(section) } },
        )
    }
}
