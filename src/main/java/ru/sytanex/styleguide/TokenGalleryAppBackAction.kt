package ru.sytanex.styleguide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Builds a lambda that calls back only when invoked, so it reads the page, query
 * and selection states current at that moment.
 */
internal fun tokenGalleryAppBackAction(
    page: MutableState<CatalogPage>,
    query: MutableState<String>,
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
    holder: SaveableStateHolder,
    sectionSelection: MutableState<ArrayList<String>>,
    entering: MutableState<String?>,
): () -> Unit = {
    back(page, query, keyboard, focus, holder, sectionSelection, entering)
}
