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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Idle breathing animation — slight scale + upward nudge for a living feel.
 *
 * Scaling a sprite from its center also moves its bottom edge down.
 * To keep feet near the ground line the layer is shifted up
 * (negative translationY) in proportion to the size increase:
 *
 *   translationY = -(scale - 1f) * spriteHeightPx * 0.4f
 *
 * Pass spriteSize = the Dp size of the sprite Box so we can convert to px.
 */
@Composable
fun Modifier.idleBreathe(
    active: Boolean = true,
    spriteSize: Dp,
    scaleAmount: Float = 0.005f, 
    durationMs: Int = 1500
): Modifier {
    // Density converts spriteSize to pixels so the grounding shift is computed in the same units
    // as translationY.
    val density = LocalDensity.current
    val spritePx = with(density) { spriteSize.toPx() }

    // When inactive the modifier is returned unchanged, so no transition is created and no scale
    // is applied.
    if (!active) return this

    val t = rememberInfiniteTransition(label = "idleBreathe")

    // With the default scaleAmount of 0.005 the scale swings between 0.995 and 1.005. For a 200 px
    // sprite the shift below peaks at -0.005 * 200 * 0.4 = -0.4 px.
    val scale by t.animateFloat(
        initialValue   = 1f - scaleAmount,
        targetValue    = 1f + scaleAmount,
        animationSpec  = infiniteRepeatable(
            animation  = tween(durationMs),
            repeatMode = RepeatMode.Reverse
        ),
        label = "idleBreatheScale"
    )

    return graphicsLayer {
        scaleX = scale
        scaleY = scale
        // Compensate so the bottom of the sprite stays grounded.
        // When scale > 1 the bottom edge moves down — shift the layer up.
        translationY = -(scale - 1f) * spritePx * 0.4f
    }
}
