/*
 * Turns a per-collection key function into one that takes a list index.
 */
package ru.sytanex.styleguide

private class ItemKeyAt(
    private val key: (CardCollection) -> Any?,
    private val items: List<CardCollection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
