/*
 * Function object that, when invoked, passes its captured store, folder, dismiss callback and name
 * state to renameCollectionDialogSave.
 */
package ru.sytanex.styleguide

import androidx.compose.runtime.MutableState

internal class RenameCollectionSave(
    private val store: CollectionsStore,
    private val folder: CardCollection,
    private val onDismiss: () -> Unit,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        renameCollectionDialogSave(store, folder, onDismiss, name)
    }
}
