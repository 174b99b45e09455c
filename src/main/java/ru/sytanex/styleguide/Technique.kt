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
     * Title, name, aliases and terms are space-joined, then normalized; terms are kept only here.
     */
    val search = searchNormalized((listOf(title, name) + aliases + terms).joinToString(" "))
}
