/*
 * Provides a Compose modifier that, while active, loops one value from -10 to 10 and back every
 * 120 ms and drives both the layer's rotation and its sideways shift from it, with a fixed slight
 * horizontal stretch.
 */
package com.torlaza.brandish.animations.modifiers

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Rapid left-right tilt + sideways sway, looping while active.
 */
@Composable
fun Modifier.dodgeSkew(active: Boolean): Modifier {
    if (!active) return this
    val t = rememberInfiniteTransition(label = "dodgeSkew")
    val skew by t.animateFloat(
        initialValue = -10f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 120),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dodgeSkewValue"
    )
    return graphicsLayer {
        rotationZ = skew
        // The shift is the angle times three, so at skew 10 the layer sits 30 px right and at -10
        // it sits 30 px left.
        translationX = skew * 3f
        scaleX = 1.05f
    }
}
