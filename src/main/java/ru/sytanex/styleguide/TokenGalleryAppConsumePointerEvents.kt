/*
 * Marks every change of each incoming pointer event as consumed.
 */
package ru.sytanex.styleguide

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.consumePointerEvents() {
    // Never returns by itself; only cancelling the enclosing coroutine ends this loop.
    while (true) {
        awaitPointerEvent().changes.forEach { it.consume() }
    }
}
