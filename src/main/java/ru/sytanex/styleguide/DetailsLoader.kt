/*
 * A suspend callable that loads one technique's details; any exception from loadDetails gives null
 * instead of being thrown.
 */
package ru.sytanex.styleguide

import kotlinx.coroutines.CoroutineScope

private class DetailsLoader(
    private val blocks: CatalogBlocks,
    private val technique: Technique,
) {
    suspend operator fun invoke(scope: CoroutineScope): TechniqueDetails? =
        runCatching { loadDetails(blocks, technique) }.getOrNull()
}
