package ru.sytanex.styleguide

// Default content type for grid items: none.
object HomeGridNullKey : (Any?) -> Void? {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Void? = null
}
