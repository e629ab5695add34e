/*
 * Shows a draggable star field over a fixed background, with twelve constellation sprites that
 * react to the pan position. ZodiacLabScreen owns the shared state: the pan offset, the drag flag
 * and the selected id. It passes these down to one ZodiacRenderer per entry. Each renderer
 * measures how far its sprite center is from the viewport center. When close enough it plays its
 * constellation-line frames, fades in its art and becomes tappable. A tap selects it, which locks
 * panning, zooms the scene and shows an info panel until Back clears the selection.
 */
package com.torlaza.brandish.labs

import android.graphics.BitmapFactory
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.screens.ZodiacDefinition
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Root screen: decodes the shared bitmaps once, owns every piece of mutable state, and switches
 * the overlay between a plain Back button and the info panel depending on selectedZodiacId.
 */
@Composable
fun ZodiacLabScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current

    // Load Assets
    val bgImage = remember { BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_bg).asImageBitmap() }
    // remember without keys decodes each bitmap only once while this screen stays composed;
    // without it the bitmaps would be decoded again on every recomposition, including each twinkle
    // tick.
    val starsParallaxImg = remember { BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_parallax_stars).asImageBitmap() }

    // Zodiac Data
    val zodiacs = remember {
        // Coordinates are top-left positions in unscaled stars-image pixels; ZodiacRenderer adds
        // 64 to reach a sprite center and multiplies by pixelScale for dp placement. Each id is
        // also the suffix used to look up its drawable and string resources by name.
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

    // Pixel art scale factor
    val pixelScale = 2.0f

    // Background size calculation
    val bgSize = 512.dp * pixelScale

    // Pan offset in pixels, kept inside the drag clamp below; every renderer reads it to decide
    // focus.
    var starsOffset by remember { mutableStateOf(Offset.Zero) }
    // True only while a drag started with nothing selected; renderers use it to keep the art
    // hidden during panning.
    var isDragging by remember { mutableStateOf(false) }
    // null means browsing. An id is only set through onSelect while this is null, and is cleared
    // by the panel's Back button.
    var selectedZodiacId by remember { mutableStateOf<String?>(null) }

    // Animate zoom level
    val mainZoom by animateFloatAsState(
        targetValue = if (selectedZodiacId != null) 1.25f else 1.0f,
        animationSpec = tween(500), label = "zodiacZoom"
    )

    // Animator for 12-frame star twinkling (0 to 11) -> Loop
    var twinkleFrame by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so one loop runs for the screen's lifetime and is cancelled when it leaves
    // composition; each step wraps 11 back to 0 and recomposes every renderer.
    LaunchedEffect(Unit) {
        while(true) {
            delay(100) // Twinkle frame interval
            twinkleFrame = (twinkleFrame + 1) % 12
        }
    }

    // The constraints give the visible screen size, which the drag handler needs to compute how
    // far the star layer may move.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clipToBounds()
    ) {
        val screenWidth = this.maxWidth
        val screenHeight = this.maxHeight

        // Scaling here zooms the background and the star layer together about the layer center;
        // the overlays are siblings outside this Box, so they keep their normal size.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = mainZoom
                    scaleY = mainZoom
                }
        ) {
            // 1. BACKGROUND LAYER (Static)
            // Scale up pixel art by 2.0x
            Image(
                bitmap = bgImage,
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                filterQuality = FilterQuality.None,
                modifier = Modifier
                    .requiredSize(bgSize, bgSize)
                    .align(Alignment.Center)
            )

            // 2. PARALLAX STARS + ZODIACS LAYER
            val starsWidth = 768.dp * pixelScale
            // At 2x the star layer is 1536 by 1280 dp. requiredSize lets it exceed the screen
            // while staying centered, and the outer clipToBounds hides the overflow.
            val starsHeight = 640.dp * pixelScale

            // The lambda form of offset reads starsOffset at placement time. pointerInput is keyed
            // on selectedZodiacId, so the gesture detector restarts when the selection changes;
            // the handler also checks the selection itself.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .requiredSize(starsWidth, starsHeight)
                    .align(Alignment.Center)
                    .offset { IntOffset(starsOffset.x.roundToInt(), starsOffset.y.roundToInt()) }
                    .pointerInput(selectedZodiacId) {
                        // Pan the stars container while no zodiac is selected
                        detectDragGestures(
                            onDragStart = { if (selectedZodiacId == null) isDragging = true },
                            onDragEnd = { isDragging = false },
                            onDragCancel = { isDragging = false }
                        ) { change, dragAmount ->
                            if (selectedZodiacId != null) return@detectDragGestures
                            // Consuming the change keeps other pointer handlers from also reacting
                            // to this drag.
                            change.consume()
                            // The layer is centered, so it can slide half its overflow each way.
                            // For example, a 400 dp wide screen at density 2.5 gives 1136 dp, or
                            // 2840 px, halved to ±1420 px. A screen wider than the layer gives 0
                            // and no horizontal panning.
                            val maxX = ((starsWidth - screenWidth).toPx() / 2f).coerceAtLeast(0f)
                            val maxY = ((starsHeight - screenHeight).toPx() / 2f).coerceAtLeast(0f)
                            // dragAmount is in pixels, matching starsOffset, so the two add
                            // directly before clamping.
                            starsOffset = Offset(
                                (starsOffset.x + dragAmount.x).coerceIn(-maxX, maxX),
                                (starsOffset.y + dragAmount.y).coerceIn(-maxY, maxY)
                            )
                        }
                    }
            ) {
                // Parallax Image fills this container
                Image(
                    bitmap = starsParallaxImg,
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    filterQuality = FilterQuality.None,
                    modifier = Modifier.fillMaxSize()
                )

                // Render constellations inside the stars container
                zodiacs.forEach { zodiac ->
                    ZodiacRenderer(
                        zodiac = zodiac,
                        twinkleFrame = twinkleFrame,
                        starsOffset = starsOffset,
                        pixelScale = pixelScale,
                        isDragging = isDragging,
                        isSelected = selectedZodiacId == zodiac.id,
                        onSelect = { if (selectedZodiacId == null) selectedZodiacId = it }
                    )
                }
            }
        }

        // UI Panel Overlay
        if (selectedZodiacId != null) {
            // The panel covers the bottom 45 percent of the screen and sits outside the zoomed
            // Box, so it is not scaled.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.45f)
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            ) {
                BrandishPanel(
                    atlasResource = R.drawable.ui_spritesheet,
                    modifier = Modifier.fillMaxSize()
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 24.dp, vertical = 18.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Strings are resolved by name from the id; getIdentifier returns 0 when
                        // no such resource exists, which the fallbacks below handle.
                        val nameResId = remember(selectedZodiacId) {
                            context.resources.getIdentifier("zodiac_name_$selectedZodiacId", "string", context.packageName)
                        }
                        val descResId = remember(selectedZodiacId) {
                            context.resources.getIdentifier("zodiac_description_$selectedZodiacId", "string", context.packageName)
                        }

                        // selectedZodiacId is a delegated var, so no smart cast applies and !! is
                        // used; it cannot be null inside this branch. The fallback turns
                        // the_iron_boar into THE IRON BOAR.
                        val name = if (nameResId != 0) stringResource(nameResId) else selectedZodiacId!!.replace("_", " ").uppercase()
                        val description = if (descResId != 0) stringResource(descResId) else "No description available."

                        Text(
                            text = name,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // weight(1f) gives the description all the height left between the title
                        // and the button row, so long text scrolls instead of pushing the buttons
                        // off the panel.
                        Box(modifier = Modifier.weight(1f)) {
                            Text(
                                text = description,
                                modifier = Modifier.verticalScroll(rememberScrollState()),
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color(0xFFAAAABB)
                            )
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Clearing the selection animates the zoom back to 1, re-enables
                            // panning and swaps the overlay back to the top-left Back button.
                            BrandishPressableButton(
                                atlasResource = R.drawable.ui_spritesheet,
                                text = "Back",
                                onClick = { selectedZodiacId = null },
                                modifier = Modifier.weight(1f)
                            )
                            BrandishPressableButton(
                                atlasResource = R.drawable.ui_spritesheet,
                                text = "Select",
                                onClick = { },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        } else {
            // Back Button overlay (unshifted by parallax container)
            Button(
                onClick = onBackClick,
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopStart)
            ) { Text("Back") }
        }
    }
}

/**
 * Draws one constellation sprite as stacked layers (glow, twinkling stars, line animation, art)
 * and computes its own focus from the shared pan offset.
 */
@Composable
fun ZodiacRenderer(
    zodiac: ZodiacDefinition,
    twinkleFrame: Int,
    starsOffset: Offset,
    pixelScale: Float,
    isDragging: Boolean,
    isSelected: Boolean,
    onSelect: (String) -> Unit
) {
    val context = LocalContext.current

    // Asset loading
    val starsResId = context.resources.getIdentifier("zodiac_stars_${zodiac.id}", "drawable", context.packageName)
    // These lookups are not remembered, so they run on every recomposition of the renderer.
    val constResId = context.resources.getIdentifier("zodiac_constellation_${zodiac.id}", "drawable", context.packageName)
    val imageResId = context.resources.getIdentifier("zodiac_image_${zodiac.id}", "drawable", context.packageName)
    // The glow is the same drawable for every sprite, but each renderer decodes and remembers its
    // own copy.
    val glowImg = remember { BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_glow).asImageBitmap() }

    // If any of the three drawables is missing, nothing is drawn for this entry and it cannot be
    // selected.
    if (starsResId == 0 || constResId == 0 || imageResId == 0) return

    // Keyed on the resource id, so a different id decodes a new bitmap while the same id reuses
    // the cached one.
    val starsImg = remember(starsResId) { BitmapFactory.decodeResource(context.resources, starsResId).asImageBitmap() }
    val constImg = remember(constResId) { BitmapFactory.decodeResource(context.resources, constResId).asImageBitmap() }
    val artImg = remember(imageResId) { BitmapFactory.decodeResource(context.resources, imageResId).asImageBitmap() }

    // Focus calculation in pixels (starsOffset is in pixels, so positions are scaled by density)
    val screenDensity = LocalDensity.current.density

    // Center of the 768x640 stars container
    val viewportCenterX = 384f
    // Half of 768 by 640, the unscaled stars image size, in the same units as zodiac.x and
    // zodiac.y.
    val viewportCenterY = 320f

    // For example, the_crown at (149, 289) has its center at (213, 353).
    val localCenterX = (zodiac.x + 64) // Center is half the 128x128
    val localCenterY = (zodiac.y + 64)

    // Distance between the zodiac center and the view center
    val dx = (localCenterX - viewportCenterX) * (screenDensity * pixelScale) + starsOffset.x
    val dy = (localCenterY - viewportCenterY) * (screenDensity * pixelScale) + starsOffset.y

    // Straight-line distance in pixels. The focus threshold of 60 dp is 120 px at density 2, and
    // the comparison does not account for mainZoom.
    val distance = sqrt((dx * dx + dy * dy))

    // Focused when within 60dp of the view center
    val isFocused = distance < (60f * screenDensity)

    // Image fades in only if focused AND NOT dragging
    val imageAlpha by animateFloatAsState(
        targetValue = if (isFocused && !isDragging) 1f else 0f,
        animationSpec = tween(500), label = "zodiacImageAlpha"
    )

    // Constellation animates over 12 frames when focused
    var constFrame by remember { mutableFloatStateOf(0f) }
    // Restarts on every focus change and cancels the previous loop. It steps one frame per 50 ms
    // toward 11 or toward 0 from wherever it currently is, so a full run takes 550 ms and a
    // reversal mid-run continues from the current frame.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            while (constFrame < 11f) {
                delay(50)
                constFrame = (constFrame + 1f).coerceAtMost(11f)
            }
        } else {
            while (constFrame > 0f) {
                delay(50)
                constFrame = (constFrame - 1f).coerceAtLeast(0f)
            }
        }
    }

    // 256 dp on screen for a 128-pixel frame, which keeps a whole-number 2x pixel scale.
    val zodiacSize = 128.dp * pixelScale

    // Position inside the scaled stars container
    val zodiacX = zodiac.x.dp * pixelScale
    // The offset is measured from the container's top-start corner, in dp that match the 2x-scaled
    // stars image.
    val zodiacY = zodiac.y.dp * pixelScale

    // A dedicated interaction source combined with indication = null gives a click with no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .size(zodiacSize)
            .offset(x = zodiacX, y = zodiacY)
            .clickable(
                interactionSource = interactionSource,
                indication = null, // No ripple
                enabled = isFocused // Only clickable while focused
            ) { onSelect(zodiac.id) }
            .graphicsLayer {
                // Only the selected sprite gets a shadow, set through its graphics layer.
                shadowElevation = if (isSelected) 8f else 0f
            }
    ) {
        // 0. GLOW
        Image(
            bitmap = glowImg,
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            filterQuality = FilterQuality.None,
            modifier = Modifier.fillMaxSize()
        )

        // 1. STARS (Base)
        ZodiacLayer(bitmap = starsImg, frame = twinkleFrame)

        // 2. CONSTELLATION LINES (while the frame animation is above 0)
        if (constFrame > 0f) {
            // constFrame only ever holds whole numbers, so roundToInt just converts it to the
            // frame index.
            ZodiacLayer(bitmap = constImg, frame = constFrame.roundToInt())
        }

        // 3. ART IMAGE (Top-most)
        if (imageAlpha > 0f) {
            Image(
                bitmap = artImg,
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                filterQuality = FilterQuality.None,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(imageAlpha)
            )
        }
    }
}

/**
 * Draws one 128 by 128 frame from a horizontal strip, with frame n starting at x = n × 128. Frame
 * 11 starts at x = 1408, so the strip must be at least 1536 pixels wide.
 */
@Composable
fun ZodiacLayer(bitmap: ImageBitmap, frame: Int) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // The frame is stretched to fill the canvas, and FilterQuality.None keeps the enlarged
        // pixels sharp.
        drawImage(
            image = bitmap,
            srcOffset = IntOffset(0 + (frame * 128), 0),
            srcSize = IntSize(128, 128),
            dstOffset = IntOffset.Zero,
            dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            filterQuality = FilterQuality.None
        )
    }
}
