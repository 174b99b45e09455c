/*
 * Maps a technique-grid index to its item, then to that item's content type.
 */
package ru.sytanex.styleguide

class TechniqueGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
