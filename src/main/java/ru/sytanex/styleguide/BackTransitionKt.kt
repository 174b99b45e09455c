/*
 * Slides content in from 24 dp to the right while raising alpha from 0.84 to 1 over 235 ms when
 * animate is true. Otherwise the content starts at rest.
 */
@file:JvmName("BackTransitionKt")

package ru.sytanex.styleguide

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

@Composable
fun Modifier.enterOnOpen(animate: Boolean): Modifier {
    // Because the Animatable is remembered, its start value is fixed at first composition, and
    // later changes to animate have no effect.
    val entrance = remember { Animatable(if (animate) 0f else 1f) }
    LaunchedEffect(entrance) {
        if (entrance.value < 1f) {
            entrance.animateTo(1f, tween(235, easing = FastOutSlowInEasing))
        }
    }
    return graphicsLayer {
        translationX = 24.dp.toPx() * (1f - entrance.value)
        alpha = 0.84f + 0.16f * entrance.value
    }
}
