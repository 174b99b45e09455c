/*
 * Maps a grid index to its item, then to that item's key.
 */
package ru.sytanex.styleguide

class HomeGridItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
