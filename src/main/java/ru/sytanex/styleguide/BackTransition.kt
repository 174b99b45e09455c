/*
 * Drives a back-gesture animation as Compose state. move follows the gesture. finish launches a
 * coroutine that animates progress to 1 to commit or back to 0 to cancel. backLayer reads the same
 * state to transform the outgoing layer and the preview layer beneath it. While that settle job is
 * active, further move and finish calls are ignored. onPop runs only after a committed animation
 * ends, before direction and progress reset to idle.
 */
package ru.sytanex.styleguide

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BackTransition(private val scope: CoroutineScope) {
    /**
     * Zero means idle. Otherwise move stores the value passed in, and backLayer uses its sign for
     * the horizontal shift.
     */
    private var direction by mutableIntStateOf(0)
    val active get() = direction != 0
    private var progress by mutableFloatStateOf(0f)
    private var settlement: Job? = null
    var onPop: () -> Unit = {}

    fun move(direction: Int, progress: Float) {
        if (settlement?.isActive == true) return
        // Capped below 1 so that only the commit animation in finish reaches full progress.
        this.progress = progress.coerceIn(0f, 0.96f)
        this.direction = direction
    }

    fun finish(commit: Boolean) {
        if (settlement?.isActive == true || !active && !commit) return
        if (!active) move(1, 0f)
        settlement = scope.launch {
            animate(
                progress, if (commit) 1f else 0f,
                animationSpec = tween(
                    if (commit) (150 + 155 * (1f - progress)).toInt() else 225,
                    easing = FastOutSlowInEasing
                )
            ) { value, _ -> progress = value }
            if (commit) onPop()
            direction = 0
            progress = 0f
        }
    }

    fun Modifier.backLayer(preview: Boolean): Modifier = graphicsLayer {
        val current = this@BackTransition.progress
        if (preview) {
            translationX = -direction * size.width * 0.12f * (1f - current)
            scaleX = 0.96f + 0.04f * current
            scaleY = scaleX
        } else {
            translationX = direction * size.width * current
            scaleX = 1f - 0.045f * current
            scaleY = scaleX
            shape = RoundedCornerShape(22.dp * (current * 5f).coerceIn(0f, 1f))
            clip = current > 0f
            shadowElevation = 20.dp.toPx() * (current * 5f).coerceIn(0f, 1f)
        }
    }.drawWithContent {
        drawContent()
        if (preview) drawRect(background.copy(alpha = 0.16f * (1f - progress)))
    }
}
