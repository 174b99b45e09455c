/*
 * Binds a folder to the open callback, giving a click action with no arguments.
 */
package ru.sytanex.styleguide

private class OpenFolderAction(
    private val onOpen: (CardCollection) -> Unit,
    private val folder: CardCollection,
) : () -> Unit {
    override fun invoke() = onOpen(folder)
}
