/*
 * Renders one collection row in the sheet for saving a card, and shows whether the current card is
 * already in that collection. A tap adds the card through the store, then closes the sheet and
 * passes the collection and the add result to onSaved.
 */
package ru.sytanex.styleguide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.CollectionItem(
    index: Int,
    items: List<CardCollection>,
    card: Technique,
    store: CollectionsStore,
    keyboard: SoftwareKeyboardController?,
    scope: CoroutineScope,
    sheet: SheetState,
    onDismiss: () -> Unit,
    onSaved: (CardCollection, Boolean) -> Unit,
    closing: MutableState<Boolean>,
) {
    val collection = items[index]
    val saved = card.id in collection.cardIds
    val title = collection.title
    val supporting = if (saved) "Уже в коллекции" else cardCount(collection.cardIds.size)
    val mark = if (saved) Mark.CHECK else Mark.FOLDER
    CollectionRow(title, supporting, mark) {
        // The closing flag ignores further taps while the sheet is already closing, so a second
        // tap does not call add again.
        if (!closing.value) {
            val added = store.add(collection, card.id)
            closeSheet(keyboard, scope, closing, sheet, onDismiss) { onSaved(collection, added) }
        }
    }
}
