/*
 * Forwards system predictive-back gestures to an optional BackTransition. The callback starts
 * disabled, so nothing reaches the transition until the owner enables it and sets transition.
 */
package ru.sytanex.styleguide

import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback

/** Back callback that drives a progress-aware back transition. */
internal class ScreenBack : OnBackPressedCallback(enabled = false) {
    var transition: BackTransition? = null

    /**
     * The first event already carries a progress value, so it is applied as a normal progress
     * step.
     */
    override fun handleOnBackStarted(backEvent: BackEventCompat) {
        handleOnBackProgressed(backEvent)
    }

    override fun handleOnBackProgressed(backEvent: BackEventCompat) {
        // A swipe from the right edge moves with direction -1, and every other edge uses 1.
        move(
            direction = if (backEvent.swipeEdge == BackEventCompat.EDGE_RIGHT) -1 else 1,
            progress = backEvent.progress,
        )
    }

    fun move(direction: Int, progress: Float) {
        if (isEnabled) transition?.move(direction, progress)
    }

    override fun handleOnBackCancelled() = finish(commit = false)
    override fun handleOnBackPressed() = finish(commit = true)

    /**
     * A back press commits only while enabled. A cancellation, or a call while disabled, finishes
     * with commit false.
     */
    fun finish(commit: Boolean) {
        transition?.finish(commit && isEnabled)
    }
}
