package com.torlaza.brandish.screens

import android.graphics.BitmapFactory
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import kotlin.math.sqrt

// This part of the file holds the zodiac renderer composable, which draws a zodiac's glow,
// stars, constellation and image at its place on the screen, fades the image in when it is
// focused, and animates the constellation frame while focus changes.
@Composable
private fun ZodiacRenderer(
    zodiac: ZodiacDefinition,
    twinkleFrame: Int,
    starsOffset: Offset,
    pixelScale: Float,
    isDragging: Boolean,
    isSelected: Boolean,
    onSelect: (String) -> Unit
) {
    val ctx = androidx.compose.ui.platform.LocalContext.current

    val glowBitmap = remember {
        BitmapFactory.decodeResource(ctx.resources, R.drawable.zodiac_glow).asImageBitmap()
    }
    val starsResId = ctx.resources.getIdentifier("zodiac_stars_${zodiac.id}",         "drawable", ctx.packageName)
    val constResId = ctx.resources.getIdentifier("zodiac_constellation_${zodiac.id}", "drawable", ctx.packageName)
    val imgResId   = ctx.resources.getIdentifier("zodiac_image_${zodiac.id}",         "drawable", ctx.packageName)

    // Each zodiac needs all three drawables (stars, constellation, image); if any is missing, the
    // whole zodiac is skipped. getIdentifier returns 0 when no resource matches the name.
    if (starsResId == 0) return
    if (constResId == 0) return
    if (imgResId == 0) return

    // Keyed by resource id, so a different zodiac.id decodes its own bitmaps instead of reusing
    // the old ones.
    val starsBitmap = remember(starsResId) {
        BitmapFactory.decodeResource(ctx.resources, starsResId).asImageBitmap()
    }
    val constBitmap = remember(constResId) {
        BitmapFactory.decodeResource(ctx.resources, constResId).asImageBitmap()
    }
    val imgBitmap = remember(imgResId) {
        BitmapFactory.decodeResource(ctx.resources, imgResId).asImageBitmap()
    }

    // Square container (128x128 art scaled to pixelScale)
    val cs = 128f
    // Convert base-pixel values to screen density pixels for comparison with starsOffset (screen px)
    val density = LocalDensity.current.density
    // Screen pixels per base pixel. For example, density 2.75 with pixelScale 3 gives 8.25 px.
    val screenPx = density * pixelScale

    // Distance from zodiac center to the stars circle origin (canvas_center = 768x640 base pixels)
    val stellarX = (zodiac.x + 64 - 384f) * screenPx + starsOffset.x
    // zodiac.x + 64 is the zodiac's center (half of the 128 container), and 384/320 is the center
    // of the 768x640 base canvas. A zodiac at x=320 lines up horizontally when starsOffset.x is 0.
    val stellarY = (zodiac.y + 64 - 320f) * screenPx + starsOffset.y
    val centerDist  = sqrt(stellarX * stellarX + stellarY * stellarY)
    // Focused when the zodiac center lies within 60dp of the stars origin
    val isLocked = centerDist < density * 60f

    // Image alpha fade — 500ms fade-in when locked, fade-out when unlocked or dragging
    val imageAlpha by animateFloatAsState(
        targetValue = if (isLocked && !isDragging) 1f else 0f,
        animationSpec = tween(500),
        label = "zodiacImageAlpha"
    )

    // Constellation fade-in/fade-out — frame counter stepped at 20fps, restarted whenever the lock state changes.
    var constellationFrame by remember { mutableFloatStateOf(0f) }
    // A change in isLocked cancels the running loop. The new loop starts from the current frame,
    // so a half-finished fade reverses from where it stopped.
    LaunchedEffect(isLocked) {
        // 50ms per tick, so a full fade over 11 frames takes 550ms.
        val tickMs = 1000L / 20L   // 20fps
        if (isLocked) {
            // Fade in: advance frames 0->11 then hold
            while (constellationFrame < 11f) {
                delay(tickMs)
                constellationFrame = (constellationFrame + 1f).coerceAtMost(11f)
            }
        } else {
            // Fade out: retreat frames 11->0
            while (constellationFrame > 0f) {
                delay(tickMs)
                constellationFrame = (constellationFrame - 1f).coerceAtLeast(0f)
            }
        }
    }

    // The offset and size are in dp, and the lock test above is in px. The two agree because both
    // are scaled by density.
    val size = (cs * pixelScale).dp
    Box(
        modifier = Modifier
            .size(size)
            .offset((zodiac.x * pixelScale).dp, (zodiac.y * pixelScale).dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                // Only tappable when locked onto the stellaris
                enabled = isLocked
            ) {
                // Passes the display name, not the id used for resource lookup.
                onSelect(zodiac.name)
            }
            // Slide up 12dp and fade in when selected
            .graphicsLayer {
                if (isSelected) {
                    translationY = -12.dp.toPx()
                    alpha = 1f
                } else {
                    translationY = 0f
                    alpha = 0.7f
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Glow border behind art — always visible
        Image(
            bitmap         = glowBitmap,
            contentDescription = null,
            contentScale   = ContentScale.FillBounds,
            modifier       = Modifier.fillMaxSize(),
            filterQuality  = FilterQuality.None
        )
        // Stars twinkle — always visible
        ZodiacLayer(starsBitmap, twinkleFrame)
        // Constellation — fades in/out with lock state
        if (constellationFrame > 0f) {
            // Frames only ever move in steps of 1, so rounding returns the same whole frame index.
            ZodiacLayer(constBitmap, constellationFrame.roundToInt())
        }
        // Zodiac image — fades in only when locked onto stellaris
        if (imageAlpha > 0f) {
            Image(
                bitmap         = imgBitmap,
                contentDescription = null,
                contentScale   = ContentScale.FillBounds,
                modifier       = Modifier
                    .fillMaxSize()
                    .alpha(imageAlpha),
                filterQuality  = FilterQuality.None
            )
        }
    }
}
