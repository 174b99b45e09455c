/*
 * Immutable value pairing an id and a title with an ordered list of card id strings.
 */
package ru.sytanex.styleguide

data class CardCollection(val id: String, val title: String, val cardIds: List<String>)
