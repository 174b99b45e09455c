/*
 * Shows the menu for one folder in an ordered list, where rename marks the folder as being
 * renamed.
 */
package ru.sytanex.styleguide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FolderMenu(
    folder: CardCollection,
    index: Int,
    folders: List<CardCollection>,
    renameId: MutableState<String?>,
    store: CollectionsStore,
) {
    CollectionMenu(
        title = folder.title,
        canMoveUp = index > 0,
        canMoveDown = index < folders.lastIndex,
        onRename = { renameId.value = folder.id },
        onMove = { direction -> store.move(folder.id, direction) },
    )
}
