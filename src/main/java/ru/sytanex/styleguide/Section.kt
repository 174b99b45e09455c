/*
 * Bundles a section's id, title, cover Art and list of Filters.
 */
package ru.sytanex.styleguide

data class Section(
    val id: String,
    val title: String,
    val cover: Art,
    val filters: List<Filter>,
)
