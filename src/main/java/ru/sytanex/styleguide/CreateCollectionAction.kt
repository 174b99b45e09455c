/*
 * Packs everything createCollection needs into one function object with no arguments, so it can be
 * passed around as a plain () -> Unit callback.
 */
package ru.sytanex.styleguide

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
private class CreateCollectionAction(
    private val store: CollectionsStore,
    private val card: Technique,
    private val closing: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val onCreated: (CardCollection) -> Unit,
    private val onSaved: (CardCollection, Boolean) -> Unit,
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val sheet: SheetState,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    /**
     * The state holders are passed as they are, so createCollection reads the name and closing
     * flag at call time, not at construction time.
     */
    override fun invoke() = createCollection(store, card, closing, name, onCreated, onSaved, keyboard, scope, sheet, onDismiss)
}
