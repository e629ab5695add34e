/*
 * Draws a base bitmap and, when both an effect and an overlay bitmap are given, stacks the overlay
 * on top and pulses its opacity. A coroutine loop flips a phase flag after each phase's duration
 * from the effect definition. The flag picks an alpha target, and a short tween animates the
 * overlay toward it.
 */
package com.torlaza.brandish.graphics.effects

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay

@Composable
fun AnimatedSpriteEffectLayer(
    baseBitmap: Bitmap?,
    effectOverlayBitmap: Bitmap?,
    effect: SpriteEffectDefinition?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier
) {
    // With no base bitmap nothing is composed, not even the Box, so the modifier is never applied.
    val base = baseBitmap ?: return
    Box(modifier = modifier) {
        // Nearest-neighbour filtering keeps sprite pixels sharp when scaled, and the overlay uses
        // the same filtering.
        Image(
            bitmap = base.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            filterQuality = FilterQuality.None
        )

        if (effect != null && effectOverlayBitmap != null) {
            // Keyed on the effect key and overlay, so changing either resets to the normal phase
            // and restarts the loop.
            var alternateVisible by remember(effect.key, effectOverlayBitmap) { mutableStateOf(false) }
            // Toggles between the normal and alternate phase, holding each for its own duration.
            LaunchedEffect(effect.key, effectOverlayBitmap) {
                while (true) {
                    delay(
                        if (alternateVisible) {
                            effect.alternateDurationMs
                        } else {
                            effect.normalDurationMs
                        }
                    )
                    alternateVisible = !alternateVisible
                }
            }

            // With minimumOverlayAlpha 0.3 and default durations, alpha holds at 0.3 for 210 ms,
            // then fades to 1 over the first 100 ms of the 130 ms alternate phase; with the
            // default 1f it never changes.
            val overlayAlpha by animateFloatAsState(
                targetValue = if (alternateVisible) 1f else effect.minimumOverlayAlpha,
                animationSpec = tween(durationMillis = 100),
                label = "equipmentShimmerAlpha"
            )

            // Drawn after the base, so it sits on top.
            Image(
                bitmap = effectOverlayBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = overlayAlpha },
                filterQuality = FilterQuality.None
            )
        }
    }
}
