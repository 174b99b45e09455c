/*
 * Turns a key function that takes an index and a collection into one that takes only a list index.
 */
package ru.sytanex.styleguide

private class IndexedItemKey(
    private val key: (Int, CardCollection) -> Any?,
    private val items: List<CardCollection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
