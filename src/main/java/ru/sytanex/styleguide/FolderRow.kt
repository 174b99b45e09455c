/*
 * Renders one animated lazy-list row for a folder at index, passing its title, card count text,
 * folder mark and a FolderMenu slot to CollectionRow.
 */
package ru.sytanex.styleguide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.FolderRow(
    index: Int,
    items: List<CardCollection>,
    onOpen: (CardCollection) -> Unit,
    folders: List<CardCollection>,
    renameId: MutableState<String?>,
    store: CollectionsStore,
) {
    val item = items[index]
    val title = item.title
    val value = cardCount(item.cardIds.size)
    val mark = Mark.FOLDER
    val modifier = Modifier.animateItem()
    val content: @Composable () -> Unit = {
        FolderMenu(item, index, folders, renameId, store)
    }
    // Keyed on onOpen and item, so the callback stays the same object across recompositions until
    // either one changes.
    val openCollectionAction =
        remember(onOpen, item) { { onOpen(item) } }
    CollectionRow(title, value, mark, modifier, content, openCollectionAction)
}
