package ru.sytanex.styleguide

private class IndexedNullContentType(
    private val items: List<CardCollection>,
) : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? {
        // Read only for its index check; every item has the same content type.
        items[index]
        return null
    }
}
