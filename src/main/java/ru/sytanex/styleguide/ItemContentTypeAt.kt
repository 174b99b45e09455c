/*
 * Turns a per-collection content type function into one that takes a list index.
 */
package ru.sytanex.styleguide

private class ItemContentTypeAt(
    private val contentType: (CardCollection) -> Any?,
    private val items: List<CardCollection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
