/*
 * Stacks a base sprite and optional overlays in a centered square, all sharing one flash value
 * that a changed nonzero damageFlashTrigger jumps to 1 and eases back to 0 over 180 ms.
 */
package com.torlaza.brandish.widgets.combat

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CombatantSprite(
    @DrawableRes baseSprite: Int,
    modifier: Modifier = Modifier,
    size: Dp = 192.dp,
    overlaySprites: List<Int> = emptyList(),
    damageFlashTrigger: Int = 0
) {
    // Remembered so the flash level survives recomposition; it starts at 0.
    val flash = remember { Animatable(0f) }

    LaunchedEffect(damageFlashTrigger) {
        // A new key cancels any running flash, so rapid hits restart it; the default 0 never
        // triggers one.
        if (damageFlashTrigger == 0) return@LaunchedEffect
        flash.snapTo(1f)
        flash.animateTo(0f, tween(durationMillis = 180))
    }

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        PixelSprite(
            sprite = baseSprite,
            modifier = Modifier.fillMaxSize(),
            flashAmount = flash.value
        )

        // Drawn after the base in list order, so later overlays sit on top.
        overlaySprites.forEach { overlay ->
            PixelSprite(
                sprite = overlay,
                modifier = Modifier.fillMaxSize(),
                flashAmount = flash.value
            )
        }
    }
}
