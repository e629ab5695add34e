/*
 * Draws a pixel-art button from a sprite atlas and plays a short frame animation each time it is
 * clicked. The composable decodes the atlas once, keeps a click counter and a current frame index
 * in Compose state, and lets a coroutine effect step that index through the frames after every
 * click. A Canvas behind the centered label reads the index and hands it to drawAnimatedButton.
 * That function draws a left cap, a right cap and a stretched center piece, and drawRegion copies
 * each sprite region onto whole pixels.
 */
package com.torlaza.brandish.ui.pixel

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val context = LocalContext.current
    // Keyed on the resources and the resource id, so the bitmap is decoded again only when one of
    // them changes, not on every recomposition.
    return remember(context.resources, atlasResource) {
        BitmapFactory.decodeResource(context.resources, atlasResource).asImageBitmap()
    }
}

@Composable
fun BrandishPressableButton(
    atlasResource: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    sourcePixelSize: Dp = 2.dp,
    frameDurationMs: Long = 80L,
    onPlaySound: (Context.() -> Unit)? = null
) {
    val atlas = rememberAtlasBitmap(atlasResource)
    val context = LocalContext.current
    // Only ever incremented, so each click gives the effect below a new key, which cancels any
    // running animation and starts it again from frame 0.
    var clickCount by remember { mutableIntStateOf(0) }
    // The Canvas reads this state, so each change redraws the button with the new frame.
    var currentFrameIndex by remember { mutableIntStateOf(0) }

    val definition = BrandishUiAtlas.pressableButton

    // Plays the press animation once per click, then returns to the first frame.
    LaunchedEffect(clickCount) {
        // The counter starts at 0, so the first composition shows the resting frame without
        // animating.
        if (clickCount > 0) {
            // The frame count comes from the left list, and the same index is used for the center
            // and right lists, so those lists need at least as many frames. With N frames the
            // animation lasts N times frameDurationMs, 80 ms each by default.
            definition.leftFrames.frames.indices.forEach {
                currentFrameIndex = it
                delay(frameDurationMs)
            }
            currentFrameIndex = 0
        }
    }

    val interactionSource = remember { MutableInteractionSource() }

    // Height scales with sourcePixelSize: the default 2.dp gives 32.dp, and 4.dp gives 32.dp × 2 =
    // 64.dp.
    Box(
        modifier = modifier
            .height(32.dp * (sourcePixelSize / 2.dp))
            .widthIn(min = 80.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                // indication = null removes the default ripple, so the sprite animation is the
                // only press feedback; the sound plays before the counter changes and before
                // onClick runs.
                onPlaySound?.invoke(context)
                clickCount++
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            drawAnimatedButton(
                drawScope = this,
                atlas = atlas,
                definition = definition,
                frameIndex = currentFrameIndex,
                sourcePixelPx = sourcePixelSize.toPx()
            )
        }

        Text(
            text = text,
            modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 2.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The caps keep their source width times sourcePixelPx, and only the center piece stretches to
 * fill the rest of the width.
 */
private fun drawAnimatedButton(
    drawScope: DrawScope,
    atlas: ImageBitmap,
    definition: AnimatedButtonDefinition,
    frameIndex: Int,
    sourcePixelPx: Float
) {
    val leftFrame = definition.leftFrames.frames[frameIndex]
    val centerFrame = definition.centerFrames.frames[frameIndex]
    val rightFrame = definition.rightFrames.frames[frameIndex]

    val leftWidthPx = leftFrame.width * sourcePixelPx
    val rightWidthPx = rightFrame.width * sourcePixelPx
    // The left frame's height sets the height of all three pieces, which are centered vertically
    // in the canvas.
    val contentHeightPx = leftFrame.height * sourcePixelPx

    drawRegion(
        drawScope = drawScope,
        atlas = atlas,
        region = leftFrame,
        destinationX = 0f,
        destinationY = (drawScope.size.height - contentHeightPx) / 2f,
        destinationWidth = leftWidthPx,
        destinationHeight = contentHeightPx
    )

    drawRegion(
        drawScope = drawScope,
        atlas = atlas,
        region = rightFrame,
        destinationX = drawScope.size.width - rightWidthPx,
        destinationY = (drawScope.size.height - contentHeightPx) / 2f,
        destinationWidth = rightWidthPx,
        destinationHeight = contentHeightPx
    )

    val centerX = leftWidthPx
    // For a 200 px wide canvas with 8 px caps and 2 px per source pixel, each cap is 16 px and the
    // center is 200 − 16 − 16 = 168 px.
    val centerWidth = drawScope.size.width - leftWidthPx - rightWidthPx

    if (centerWidth > 0f) {
        drawRegion(
            drawScope = drawScope,
            atlas = atlas,
            region = centerFrame,
            destinationX = centerX,
            destinationY = (drawScope.size.height - contentHeightPx) / 2f,
            destinationWidth = centerWidth,
            destinationHeight = contentHeightPx
        )
    }
}

private fun drawRegion(
    drawScope: DrawScope,
    atlas: ImageBitmap,
    region: SpriteRegion,
    destinationX: Float,
    destinationY: Float,
    destinationWidth: Float,
    destinationHeight: Float
) {
    // Skips zero-size or negative-size destinations, which happen when the caps fill or overflow
    // the width.
    if (destinationWidth <= 0f || destinationHeight <= 0f) {
        return
    }

    // FilterQuality.None scales with nearest-neighbour sampling, so the pixel art stays sharp;
    // rounding and the 1-pixel minimum keep the destination on whole pixels.
    drawScope.drawImage(
        image = atlas,
        srcOffset = region.offset,
        srcSize = region.size,
        dstOffset = IntOffset(
            destinationX.roundToInt(),
            destinationY.roundToInt()
        ),
        dstSize = IntSize(
            width = destinationWidth
                .roundToInt()
                .coerceAtLeast(1),
            height = destinationHeight
                .roundToInt()
                .coerceAtLeast(1)
        ),
        filterQuality = FilterQuality.None
    )
}
