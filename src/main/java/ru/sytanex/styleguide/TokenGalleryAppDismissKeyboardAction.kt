/*
 * Binds a keyboard controller, possibly null, and a focus manager into a no-argument lambda that
 * calls dismissKeyboard.
 */
package ru.sytanex.styleguide

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal fun tokenGalleryAppDismissKeyboardAction(
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
): () -> Unit = {
    dismissKeyboard(keyboard, focus)
}
