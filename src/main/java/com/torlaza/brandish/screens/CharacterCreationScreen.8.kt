package com.torlaza.brandish.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import kotlin.math.roundToInt

// Content of the zodiac discovery step: backdrop, draggable parallax stars with the zodiac
// signs, and either the selected sign's panel or the title with a back button.
@Composable
private fun BoxWithConstraintsScope.ZodiacDiscoveryStepContent(
    mainZoom: State<Float>,
    selectedZodiacId: String?,
    onBackClick: () -> Unit,
    bgBitmap: ImageBitmap,
    bgWidth: Dp,
    bgHeight: Dp,
    pixelScale: Float,
    starsOffset: MutableState<Offset>,
    isDragging: MutableState<Boolean>,
    starsParallaxBitmap: ImageBitmap,
    zodiacs: List<ZodiacDefinition>,
    onZodiacSelected: (String) -> Unit,
    twinkleFrame: MutableIntState,
    context: Context,
    onConfirmZodiacClick: () -> Unit
) {
    // These bounds are keys for the drag handler, so the drag limits are recomputed when the
    // screen is resized.
    val screenWidth = maxWidth
    val screenHeight = maxHeight

    // Camera: Zoom
    val zodiacLayerZoom = remember(mainZoom) {
        { layer: GraphicsLayerScope ->
            layer.scaleX = mainZoom.value
            layer.scaleY = mainZoom.value
        }
    }

    // Zoom is read inside the graphicsLayer block, so a zoom change updates only the layer's
    // transform. The backdrop and the stars scale together around the centre.
    val layerModifier = Modifier
        .fillMaxSize()
        .graphicsLayer(zodiacLayerZoom)

    Box(modifier = layerModifier) {
        // Background
        Image(
            bitmap = bgBitmap,
            contentDescription = null,
            modifier = Modifier.requiredSize(bgWidth, bgHeight).align(Alignment.Center),
            contentScale = ContentScale.FillBounds,
            filterQuality = FilterQuality.None
        )

        // Stars
        val baseScale = pixelScale
        // The star layer is 768×640 dp scaled by pixelScale. For example, a pixelScale of 2 gives
        // 1536×1280 dp, larger than the screen, which leaves room to pan.
        val layerWidth = 768.dp * baseScale
        val layerHeight = 640.dp * baseScale

        // This captures the state holder rather than its value, so it needs no remember keys.
        // Offsets are rounded to whole pixels.
        val starsOffsetModifier = remember {
            { density: Density ->
                IntOffset(
                    starsOffset.value.x.roundToInt(),
                    starsOffset.value.y.roundToInt()
                )
            }
        }

        // The handler is rebuilt when the selection or screen size changes, so the early return
        // and the drag bounds always match current values.
        val pointerInputHandler = remember(selectedZodiacId, screenWidth, screenHeight) {
            PointerInputEventHandler {
                // The sky can only be dragged while no sign is selected
                if (selectedZodiacId != null) return@PointerInputEventHandler
                // The layer is centred, so it can shift by half its overhang each way. A 1536 dp
                // layer on a 400 dp screen allows ±568 dp. When the layer is narrower than the
                // screen, the bound is 0 and that axis stays locked.
                val maxX = ((layerWidth - screenWidth) / 2).toPx().coerceAtLeast(0f)
                val maxY = ((layerHeight - screenHeight) / 2).toPx().coerceAtLeast(0f)
                // Each drag change is consumed so other pointer handlers don't also act on it.
                detectDragGestures(
                    onDragStart = { isDragging.value = true },
                    onDragEnd = { isDragging.value = false },
                    onDragCancel = { isDragging.value = false },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        val current = starsOffset.value
                        starsOffset.value = Offset(
                            (current.x + dragAmount.x).coerceIn(-maxX, maxX),
                            (current.y + dragAmount.y).coerceIn(-maxY, maxY)
                        )
                    }
                )
            }
        }

        // Changing the pointerInput key restarts the gesture block. Once a sign is selected, the
        // block returns at once and dragging stops.
        Box(
            modifier = Modifier
                .requiredSize(layerWidth, layerHeight)
                .align(Alignment.Center)
                .offset(starsOffsetModifier)
                .pointerInput(selectedZodiacId, pointerInputHandler)
        ) {
            // FilterQuality.None keeps the stretched pixel art sharp instead of blurred.
            Image(
                bitmap = starsParallaxBitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                filterQuality = FilterQuality.None
            )
            // The signs are drawn on top of the stars inside the moving layer. Tapping the sign
            // that is already selected does not call onZodiacSelected again.
            zodiacs.forEach { definition ->
                ZodiacRenderer(
                    definition = definition,
                    twinkleFrame = twinkleFrame.value,
                    starsOffset = starsOffset.value,
                    pixelScale = pixelScale,
                    isDragging = isDragging.value,
                    selected = selectedZodiacId == definition.id,
                    onSelect = remember(selectedZodiacId, onZodiacSelected) {
                        { id: String -> if (selectedZodiacId != id) onZodiacSelected(id) }
                    }
                )
            }
        }
    }

    // This panel sits outside the zoomed layer, so camera zoom never scales it. It takes the
    // bottom 45% of the height.
    if (selectedZodiacId != null) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.45f)
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        ) {
            BrandishPanel(
                spriteResId = R.drawable.ui_spritesheet,
                modifier = Modifier.fillMaxSize()
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // The raw zodiac id is shown as the title.
                    Text(
                        text = selectedZodiacId,
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge
                    )
                    BrandishPressableButton(
                        spriteResId = R.drawable.ui_spritesheet,
                        text = "Confirm",
                        onClick = onConfirmZodiacClick,
                        modifier = Modifier.width(120.dp)
                    )
                }
            }
        }
    } else {
        Text(
            text = "Choose birth sign",
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 80.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
        BrandishPressableButton(
            spriteResId = R.drawable.ui_spritesheet,
            text = "Back",
            onClick = onBackClick,
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.TopStart)
                .width(120.dp)
        )
    }
}
