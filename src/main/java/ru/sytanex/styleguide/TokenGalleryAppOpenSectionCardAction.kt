package ru.sytanex.styleguide

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Behaves the same as the other two open-card actions: each opens the card for the technique
 * passed in.
 */
internal fun tokenGalleryAppOpenSectionCardAction(
    catalog: Catalog,
    page: MutableState<CatalogPage>,
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
    entering: MutableState<String?>,
): (Technique) -> Unit = { technique ->
    openCard(catalog, page, keyboard, focus, entering, technique)
}
