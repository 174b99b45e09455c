/*
 * Moves focus to the requester first, then shows the software keyboard if a controller is present.
 */
package ru.sytanex.styleguide

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal suspend fun requestFocusAndShowKeyboard(
    focus: FocusRequester,
    keyboard: SoftwareKeyboardController?,
) {
    focus.requestFocus()
    keyboard?.show()
}
