/*
 * Provides a modifier that offsets the layer by two animated values; each change of trigger
 * restarts an effect that jumps X, then Y, to random offsets within plus or minus strength, shakes
 * times, then eases both back to zero.
 */
package com.torlaza.brandish.animations.modifiers

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.random.Random

/**
 * Whole-screen shake, replayed whenever [trigger] changes (0 = no shake).
 */
@Composable
fun Modifier.screenShake(
    trigger: Int,
    strength: Float = 18f,
    shakes: Int = 8,
    durationMs: Int = 260
): Modifier {
    val offsetX = remember { Animatable(0f) }
    val offsetY = remember { Animatable(0f) }

    // Keying the effect on trigger cancels any running shake and starts a new one whenever the
    // value changes.
    LaunchedEffect(trigger) {
        if (trigger == 0) return@LaunchedEffect
        repeat(shakes) {
            // Each step gets durationMs / shakes milliseconds (260 / 8 = 32 by integer division),
            // and X finishes before Y starts.
            offsetX.animateTo(
                Random.nextFloat() * strength * 2f - strength,
                tween(durationMs / shakes)
            )
            offsetY.animateTo(
                Random.nextFloat() * strength * 2f - strength,
                tween(durationMs / shakes)
            )
        }
        offsetX.animateTo(0f, tween(40))
        offsetY.animateTo(0f, tween(40))
    }

    return graphicsLayer {
        translationX = offsetX.value
        translationY = offsetY.value
    }
}
