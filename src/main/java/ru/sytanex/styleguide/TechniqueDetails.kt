/*
 * Holds a body text, an optional inline example and a list of text examples.
 */
package ru.sytanex.styleguide

data class TechniqueDetails(
    val body: String,
    val inlineExample: String?,
    val textExamples: List<String>,
)
