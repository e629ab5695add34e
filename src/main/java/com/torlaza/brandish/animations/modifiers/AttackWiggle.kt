/*
 * Adds a modifier that rotates and shifts content in a short, fading wiggle each time the trigger
 * changes. A LaunchedEffect keyed on the trigger drives a remembered Animatable, and graphicsLayer
 * reads it at draw time.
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
fun Modifier.attackWiggle(
    trigger: Int,
    strength: Float = 10f,
    durationMs: Int = 240
): Modifier {
    val anim = remember { Animatable(0f) }

    LaunchedEffect(trigger) {
        // The starting value 0 plays nothing on first composition.
        if (trigger == 0) return@LaunchedEffect

        anim.snapTo(0f)
        // Each of the four steps gets a quarter of the duration: the default 240 ms gives 60 ms
        // steps through 10, -10, 5 and 0.
        anim.animateTo(strength, tween(durationMs / 4))
        anim.animateTo(-strength, tween(durationMs / 4))
        anim.animateTo(strength * 0.5f, tween(durationMs / 4))
        anim.animateTo(0f, tween(durationMs / 4))
    }

    return this.graphicsLayer {
        rotationZ = anim.value
        // The shift is twice the angle in pixels, so 10 degrees moves 20 px.
        translationX = anim.value * 2f
    }
}
