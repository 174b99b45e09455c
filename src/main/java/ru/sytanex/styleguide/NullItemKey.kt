/*
 * A function object that ignores its argument and always returns null.
 */
package ru.sytanex.styleguide

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
