/*
 * Adds a modifier that briefly enlarges content and eases it back when the trigger changes. The
 * effect jumps the Animatable to 1 and tweens it to 0.
 */
package com.torlaza.brandish.animations.modifiers

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun Modifier.damageFlash(
    trigger: Int,
    durationMs: Int = 160
): Modifier {
    val anim = remember { Animatable(0f) }

    LaunchedEffect(trigger) {
        if (trigger == 0) return@LaunchedEffect
        // Snapping to 1 restarts at full size even if an earlier flash is still fading.
        anim.snapTo(1f)
        anim.animateTo(0f, tween(durationMs))
    }

    return this.graphicsLayer {
        alpha = 1f
        // A value of 1 gives scale 1.04, easing back to 1.
        scaleX = 1f + anim.value * 0.04f
        scaleY = 1f + anim.value * 0.04f
    }
}
