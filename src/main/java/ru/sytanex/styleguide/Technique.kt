/*
 * Describes one technique with its search text computed once at construction; create is the only
 * way in and passes every argument unchanged.
 */
package ru.sytanex.styleguide

import androidx.compose.ui.graphics.Color

class Technique private constructor(
    val id: String,
    val name: String,
    val title: String,
    val aliases: List<String>,
    val categories: Set<String>,
    val photo: Art,
    val swatch: Color?,
    val details: String?,
    terms: List<String>,
) {
    /**
     * terms are not stored; they only join title, name and aliases, space-separated, before
     * searchNormalized.
     */
    val search = searchNormalized((listOf(title, name) + aliases + terms).joinToString(" "))

    companion object {
        fun create(
            id: String,
            name: String,
            title: String,
            aliases: List<String>,
            categories: Set<String>,
            photo: Art,
            swatch: Color?,
            details: String?,
            terms: List<String>,
        ) = Technique(id, name, title, aliases, categories, photo, swatch, details, terms)
    }
}
