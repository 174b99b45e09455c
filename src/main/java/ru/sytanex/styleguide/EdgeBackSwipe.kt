/*
 * Sits in front of the window's touch dispatch and detects horizontal swipes that start near the
 * left or right edge. A DOWN in the edge zone creates a Gesture. MOVEs then either drop it or
 * intercept it. On interception the window gets a synthetic CANCEL, and from then on events are
 * consumed while onProgress reports direction and fraction of width. UP calls onFinish(true) only
 * when still enabled and far enough, and a second finger calls onFinish(false). State carries
 * across calls, so events must arrive in stream order.
 */
package ru.sytanex.styleguide

import android.view.InputDevice
import android.view.MotionEvent
import androidx.core.graphics.Insets
import kotlin.math.abs

class EdgeBackSwipe(
    private val dispatchToWindow: (MotionEvent) -> Boolean,
    private val onProgress: (Int, Float) -> Unit,
    private val onFinish: (Boolean) -> Unit,
) {
    /**
     * Set after a second finger ends an intercepted swipe; swallows events up to UP or CANCEL.
     */
    private var discardUntilUp = false
    private var gesture: Gesture? = null

    fun dispatch(
        event: MotionEvent,
        width: Int,
        density: Float,
        touchSlop: Int,
        enabled: Boolean,
        systemEdges: Insets,
    ): Boolean {
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            discardUntilUp = false
            // Edge zone: 44dp, at most a fifth of the width.
            val edge = (density * 44f).coerceAtMost(width / 5f)
            // Touches inside the left or right system insets never start a gesture.
            gesture = if (enabled && width > 0 && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) &&
                event.x >= systemEdges.left && event.x < width - systemEdges.right
            ) {
                when {
                    // Direction 1 for the left edge and -1 for the right makes inward motion
                    // positive.
                    event.x <= edge -> Gesture(event.x, event.y, 1)
                    event.x >= width - edge -> Gesture(event.x, event.y, -1)
                    else -> null
                }
            } else {
                null
            }
            // DOWN always reaches the window because interception waits for movement.
            val handled = dispatchToWindow(event)
            return gesture != null || handled
        }
        if (discardUntilUp) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) discardUntilUp = false
            return true
        }
        val current = gesture ?: return dispatchToWindow(event)
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            gesture = null
            // A second finger ends an intercepted swipe; swallow the rest of the stream.
            discardUntilUp = current.intercepted && action != MotionEvent.ACTION_CANCEL
            if (current.intercepted) onFinish(false)
            return current.intercepted || dispatchToWindow(event)
        }
        // Other actions, such as a secondary pointer going up, pass through.
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) return dispatchToWindow(event)

        val dx = (event.x - current.x) * current.direction
        val dy = abs(event.y - current.y)
        if (!current.intercepted) {
            // Moving back toward the edge beyond slop abandons the gesture.
            if (dx < -touchSlop) {
                gesture = null
            } else if (dy > touchSlop && dy >= abs(dx)) {
                gesture = null
            } else if (dx > touchSlop && dx > dy * 1.2f) {
                // Take over: let the window see the touch as cancelled.
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                try {
                    dispatchToWindow(cancel)
                } finally {
                    cancel.recycle()
                }
                current.intercepted = true
            }
        }
        // Not clamped; dividing by at least 1 avoids zero width.
        if (current.intercepted) onProgress(current.direction, dx / width.coerceAtLeast(1))
        if (action == MotionEvent.ACTION_UP) {
            gesture = null
            // Commit needs 32dp of travel, e.g. 96px at density 3.
            if (current.intercepted) onFinish(enabled && dx >= density * 32f && dx > dy * 1.2f)
        }
        return current.intercepted || dispatchToWindow(event)
    }

    private class Gesture(val x: Float, val y: Float, val direction: Int) {
        var intercepted = false
    }
}
