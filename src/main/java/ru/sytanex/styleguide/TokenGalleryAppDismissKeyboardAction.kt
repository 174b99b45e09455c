package ru.sytanex.styleguide

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Defers dismissal until invoked; a null keyboard controller is passed through unchanged.
 */
fun tokenGalleryAppDismissKeyboardAction(
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
): () -> Unit = {
    tokenGalleryAppDismissKeyboard(keyboard, focus)
}
