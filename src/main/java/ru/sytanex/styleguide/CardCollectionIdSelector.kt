/*
 * A reusable function object that returns a collection's id.
 */
package ru.sytanex.styleguide

private object CardCollectionIdSelector : (CardCollection) -> String {
    override fun invoke(collection: CardCollection): String = collection.id
}
