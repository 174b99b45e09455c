/*
 * Shows one photo full screen, scaled to cover its container, lets the user drag it across the
 * part that overflows, and closes the viewer on a tap. The status bar stays hidden while the
 * viewer is in composition. The pan offset is state shared by the pointer handler, which writes
 * it, and the Canvas, which reads it when drawing. Pan is measured from the centred position and
 * kept within half the overflow on each axis.
 */
package ru.sytanex.styleguide

import android.view.Window
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
internal fun PhotoViewer(
    window: Window,
    file: String,
    description: String,
    onClose: () -> Unit,
) {
    // Keyed on window: if the window changes, the old controller shows the status bar again before
    // the new one hides it.
    DisposableEffect(window) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars())
        onDispose {
            controller.show(WindowInsetsCompat.Type.statusBars())
        }
    }

    // The gesture loop and the semantics action outlive recompositions, so they read this to call
    // the latest onClose.
    val currentClose by rememberUpdatedState(onClose)
    val bitmap = rememberArtBitmap(file, true)
    // Stays null while bitmap is null, and is converted again only when a different bitmap
    // instance arrives.
    val imageBitmap = remember(bitmap) { bitmap?.asImageBitmap() }
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(background)
            .clipToBounds(),
    ) {
        val container = IntSize(constraints.maxWidth, constraints.maxHeight)
        // Takes the larger of the two ratios so both sides at least fill the container. For
        // example, a 1080x1920 container and a 1000x1000 bitmap give scale 1.92 and a 1920x1920
        // image. With no bitmap the container size is used, so maxPan is zero.
        val imageSize = imageBitmap?.let { bitmap ->
            val scale = max(
                container.width.toFloat() / bitmap.width.toFloat(),
                container.height.toFloat() / bitmap.height.toFloat(),
            )
            IntSize(
                ceil(bitmap.width * scale).toInt(),
                ceil(bitmap.height * scale).toInt(),
            )
        } ?: container
        // Half the overflow on each axis. In the example above this is (420, 0).
        val maxPan = Offset(
            ((imageSize.width - container.width).coerceAtLeast(0)) / 2f,
            ((imageSize.height - container.height).coerceAtLeast(0)) / 2f,
        )
        // Resets when the file or either size changes. It starts shifted right by the horizontal
        // overflow, capped at 50 px, so the example starts at (50, 0).
        var pan by remember(file, container, imageSize) { mutableStateOf(Offset(maxPan.x.coerceAtMost(50f), 0f)) }

        val viewerModifier = Modifier
            .fillMaxSize()
            .semantics {
                contentDescription = description
                onClick(label = "Закрыть фото") {
                    currentClose()
                    true
                }
            }
            .pointerInput(file, container, imageSize) {
                // A drag past the touch slop pans the image; a single-finger tap closes the viewer.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    down.consume()
                    var totalDrag = Offset.Zero
                    var moved = false
                    var multiTouch = false
                    while (true) {
                        val event = awaitPointerEvent()
                        // The gesture ends when the first pointer drops out of the event or
                        // another handler has consumed it.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
                        if (change.isConsumed) return@awaitEachGesture

                        // Once any second finger is down, lifting the first one no longer counts
                        // as a tap.
                        if (event.changes.any { it.id != down.id && it.pressed }) {
                            multiTouch = true
                        }

                        // Movement below the touch slop is collected but not applied. When the
                        // slop is crossed, the whole collected drag is applied at once. With a
                        // slop of 8, moves of 5 and then 5 px apply 10 px on the second event.
                        var delta = change.positionChange()
                        if (!moved) {
                            totalDrag += delta
                            if (totalDrag.getDistance() > viewConfiguration.touchSlop) {
                                moved = true
                                delta = totalDrag
                            } else {
                                delta = Offset.Zero
                            }
                        }

                        if (moved) {
                            pan = Offset(
                                x = (pan.x + delta.x).coerceIn(-maxPan.x, maxPan.x),
                                y = (pan.y + delta.y).coerceIn(-maxPan.y, maxPan.y),
                            )
                            change.consume()
                        }

                        // On release, only an unmoved single-finger touch closes the viewer.
                        if (!change.pressed) {
                            if (!moved && !multiTouch) {
                                change.consume()
                                currentClose()
                            }
                            return@awaitEachGesture
                        }
                    }
                }
            }

        Canvas(viewerModifier) {
            // Nothing is drawn while the bitmap is missing or has a zero size.
            if (imageBitmap != null && imageSize.width > 0 && imageSize.height > 0) {
                // Turns the centred pan into a top-left offset. In the example, pan.x ranges from
                // -420 to 420, which gives offsets from -840 to 0, and the start pan of 50 draws
                // at -370.
                val offset = IntOffset(
                    x = (pan.x - maxPan.x).roundToInt(),
                    y = (pan.y - maxPan.y).roundToInt(),
                )
                drawImage(
                    image = imageBitmap,
                    dstOffset = offset,
                    dstSize = imageSize,
                    filterQuality = FilterQuality.Medium,
                )
            }
        }
    }
}
