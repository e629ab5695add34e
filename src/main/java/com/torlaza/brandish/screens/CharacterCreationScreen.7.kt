package com.torlaza.brandish.screens

import android.graphics.BitmapFactory
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import kotlinx.coroutines.delay

/**
 * Hosts the zodiac map's state (star drag offset, drag flag, zoom, twinkle frame) and passes it
 * with its setters to ZodiacDiscoveryContent.
 */
@Composable
private fun ZodiacDiscoveryStep(
    selectedZodiacId: String?,
    onZodiacSelected: (String) -> Unit,
    onConfirmZodiacClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // Without keys, each bitmap is decoded once, not on every recomposition.
    val bgBitmap = remember {
        BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_bg).asImageBitmap()
    }
    val starsParallaxBitmap = remember {
        BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_parallax_stars).asImageBitmap()
    }
    // Zodiac ids with their pixel positions on the background map
    val zodiacs = remember {
        listOf(
            ZodiacDefinition("the_crown", 149, 289),
            ZodiacDefinition("the_iron_boar", 136, 386),
            ZodiacDefinition("the_coil", 403, 320),
            ZodiacDefinition("the_eye", 319, 382),
            ZodiacDefinition("the_broken_halo", 234, 163),
            ZodiacDefinition("the_rose", 483, 368),
            ZodiacDefinition("the_living_drop", 526, 295),
            ZodiacDefinition("the_wildkin", 413, 151),
            ZodiacDefinition("the_cog", 129, 206),
            ZodiacDefinition("the_conqueror", 285, 253),
            ZodiacDefinition("the_gate", 383, 235),
            ZodiacDefinition("the_void", 495, 192)
        )
    }
    val pixelScale = 2f
    // 512.dp times 2 gives a 1024.dp square map.
    val bgWidth = 512.dp * pixelScale
    val bgHeight = 512.dp * pixelScale

    // Kept with remember, not rememberSaveable, so this resets when the step is recreated.
    var starsOffset by remember { mutableStateOf(Offset.Zero) }
    var isDragging by remember { mutableStateOf(false) }
    // Zooms to 1.25 while any zodiac is selected and eases back to 1 when cleared.
    val mainZoom by animateFloatAsState(
        targetValue = if (selectedZodiacId != null) 1.25f else 1f,
        animationSpec = tween(durationMillis = 500),
        label = "zodiacZoom"
    )

    // Cycles through 12 twinkle frames, one every 100 ms
    var twinkleFrame by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the loop starts once and is cancelled at delay when this step leaves
    // composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(100L)
            // Wraps 11 back to 0, so a full twinkle cycle takes 1.2 s.
            twinkleFrame = (twinkleFrame + 1) % 12
        }
    }

    // Clipping keeps the large, zoomed map inside the screen, and black fills any area it leaves
    // uncovered.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(Color.Black).clipToBounds()
    ) {
        ZodiacDiscoveryContent(
            mainZoom = mainZoom,
            selectedZodiacId = selectedZodiacId,
            onBackClick = onBackClick,
            bgBitmap = bgBitmap,
            bgWidth = bgWidth,
            bgHeight = bgHeight,
            pixelScale = pixelScale,
            starsOffset = starsOffset,
            onStarsOffsetChange = { starsOffset = it },
            isDragging = isDragging,
            onDraggingChange = { isDragging = it },
            starsParallaxBitmap = starsParallaxBitmap,
            zodiacs = zodiacs,
            onZodiacSelected = onZodiacSelected,
            twinkleFrame = twinkleFrame,
            context = context,
            onConfirmZodiacClick = onConfirmZodiacClick
        )
    }
}
