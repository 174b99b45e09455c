package ru.sytanex.styleguide

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Defers openPro until invoked, so it acts on the current page state.
 */
internal fun tokenGalleryAppOpenProAction(
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
    page: MutableState<CatalogPage>,
    entering: MutableState<String?>,
): () -> Unit = {
    openPro(keyboard, focus, page, entering)
}
