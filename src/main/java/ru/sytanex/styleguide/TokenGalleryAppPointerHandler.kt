/*
 * Defines a pointer handler that consumes every pointer change reaching it until cancelled.
 */
package ru.sytanex.styleguide

import androidx.compose.ui.input.pointer.PointerInputEventHandler

val tokenGalleryAppPointerHandler: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope { consumePointerEvents() }
}
