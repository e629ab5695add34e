/*
 * Draws a pixel-art value selector from one bitmap atlas, scaling every sprite with
 * nearest-neighbour sampling. BrandishSelector places two arrow buttons around a stretchable
 * display box that shows the value. The label appears either as a plaque overlapping the box's
 * bottom edge or as small text below the row. Each arrow click bumps a counter that restarts a
 * one-shot frame animation in PixelAnimatedSprite, plays a sound, then calls the caller's
 * callback. Box backgrounds come from drawSelectDisplay, which splits each box into fixed-scale
 * caps and a stretched middle and hands every slice to drawRegion.
 */
package com.torlaza.brandish.ui.pixel

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import com.torlaza.brandish.controllers.audio.SfxController
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Decodes the drawable once and caches it across recompositions, keyed on both the Resources
 * object and the id. A new id or a new Resources instance triggers a fresh decode.
 * BrandishSelector and BrandishPlaque each call this, so each keeps its own cached decode.
 */
@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val context = LocalContext.current
    return remember(context.resources, atlasResource) {
        BitmapFactory.decodeResource(context.resources, atlasResource).asImageBitmap()
    }
}

@Composable
fun BrandishSelector(
    atlasResource: Int,
    label: String,
    value: String,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
    displayWidth: Dp = 200.dp,
    displayHeight: Dp = 48.dp,
    arrowSize: Dp = 32.dp,
    @Suppress("UNUSED_PARAMETER") arrowInset: Dp = 28.dp,
    usePlaqueLabel: Boolean = true,
    sourcePixelSize: Dp = 2.dp,
) {
    val atlas = rememberAtlasBitmap(atlasResource)
    val context = LocalContext.current
    // The counters start at 0, so each arrow sprite rests on frame 0 until the first click. Every
    // later increment changes the sprite's LaunchedEffect key, which restarts its animation.
    var leftClickCount by remember { mutableIntStateOf(0) }
    var rightClickCount by remember { mutableIntStateOf(0) }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The 12dp offset shifts the drawn arrow toward the display without changing the space
            // it takes in the Row, so the arrow overlaps the display edge.
            Box(
                modifier = Modifier
                    .size(arrowSize)
                    .offset(x = 12.dp)
                    .clickable {
                        // The counter is bumped before the sound and the callback, so the
                        // animation restarts on every click, whatever the callback does.
                        leftClickCount++
                        SfxController.selectorButtonLeft(context)
                        onPrevious()
                    },
                contentAlignment = Alignment.Center
            ) {
                PixelAnimatedSprite(
                    atlas = atlas,
                    definition = BrandishUiAtlas.selectorArrow,
                    sourcePixelSize = sourcePixelSize,
                    modifier = Modifier.fillMaxSize(),
                    trigger = leftClickCount
                )
            }

            Box(
                modifier = Modifier.width(displayWidth).height(displayHeight),
                contentAlignment = Alignment.Center
            ) {
                // BottomCenter alignment pins the optional plaque to the display's bottom edge,
                // and its 14dp y offset then pushes it partly below the box.
                Box(contentAlignment = Alignment.BottomCenter) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // matchParentSize fits the canvas to the display box without adding to its
                        // measured size, so the text alone sets the inner layout.
                        Canvas(modifier = Modifier.matchParentSize()) {
                            drawSelectDisplay(
                                drawScope = this,
                                atlas = atlas,
                                definition = BrandishUiAtlas.selectorDisplayBox,
                                sourcePixelPx = sourcePixelSize.toPx()
                            )
                        }

                        Text(
                            text = value,
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }

                    // The plaque is drawn only when plaque mode is on and there is a label;
                    // otherwise the text label below the row may be used instead.
                    if (usePlaqueLabel && label.isNotEmpty()) {
                        BrandishPlaque(
                            atlasResource = atlasResource,
                            text = label,
                            sourcePixelSize = sourcePixelSize,
                            modifier = Modifier.offset(y = 14.dp)
                        )
                    }
                }
            }

            // This mirrors the left arrow: the same sprite is flipped, and the box is offset 12dp
            // the other way toward the display.
            Box(
                modifier = Modifier
                    .size(arrowSize)
                    .offset(x = (-12).dp)
                    .clickable {
                        rightClickCount++
                        SfxController.selectorButtonRight(context)
                        onNext()
                    },
                contentAlignment = Alignment.Center
            ) {
                PixelAnimatedSprite(
                    atlas = atlas,
                    definition = BrandishUiAtlas.selectorArrow,
                    sourcePixelSize = sourcePixelSize,
                    modifier = Modifier.fillMaxSize(),
                    trigger = rightClickCount,
                    mirror = true
                )
            }
        }

        // The else branch runs whenever the plaque is in use or the label is empty. Its 14dp
        // spacer equals the plaque's downward offset, so the column reserves that room below the
        // row.
        if (!usePlaqueLabel && label.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = label.uppercase(),
                color = Color(0xFFAAAABB),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            Spacer(modifier = Modifier.height(14.dp))
        }
    }
}

/**
 * Draws one frame of an atlas animation, centred and scaled by sourcePixelSize. It plays the
 * frames once per trigger change, or endlessly when loop is set.
 */
@Composable
fun PixelAnimatedSprite(
    atlas: ImageBitmap,
    definition: AnimatedSpriteDefinition,
    sourcePixelSize: Dp,
    modifier: Modifier = Modifier,
    trigger: Int = 0,
    loop: Boolean = false,
    frameDurationMs: Long = 80L,
    mirror: Boolean = false,
) {
    // The index is only ever set from definition.frames.indices or to 0, so it stays in range.
    // This requires frames to be non-empty.
    var currentFrameIndex by remember { mutableIntStateOf(0) }

    // Any change to a key cancels the running coroutine and starts over. A new trigger value
    // mid-animation therefore restarts the animation from frame 0.
    LaunchedEffect(trigger, loop, definition) {
        if (loop) {
            while (true) {
                for (frameIndex in definition.frames.indices) {
                    currentFrameIndex = frameIndex
                    delay(frameDurationMs)
                }
            }
        } else if (trigger > 0) {
            for (frameIndex in definition.frames.indices) {
                currentFrameIndex = frameIndex
                delay(frameDurationMs)
            }
            currentFrameIndex = 0
        }
    }

    // The frame is read during composition, so every index change recomposes and redraws the
    // canvas.
    val frame = definition.frames[currentFrameIndex]
    Canvas(modifier = modifier) {
        val sourcePixelPx = sourcePixelSize.toPx()
        // For example, a 16x16 frame with a 2dp source pixel at density 2 gives 4px per source
        // pixel, drawn as 64x64px.
        val drawWidth = frame.width * sourcePixelPx
        val drawHeight = frame.height * sourcePixelPx

        // Saving the canvas and the size means restoring them in finally undoes the mirror scale,
        // even if drawing throws.
        val previousSize = drawContext.size
        drawContext.canvas.save()
        try {
            val transform = drawContext.transform
            if (mirror) {
                // Flipping horizontally about the canvas centre keeps the centred sprite in the
                // same place while reversing it.
                transform.scale(-1f, 1f, transform.center)
            }
            // The destination offset centres the scaled frame in the canvas. FilterQuality.None
            // keeps source pixels as hard-edged blocks instead of blurring them.
            drawImage(
                image = atlas,
                srcOffset = frame.offset,
                srcSize = frame.size,
                dstOffset = IntOffset(
                    (size.width / 2f - drawWidth / 2f).roundToInt(),
                    (size.height / 2f - drawHeight / 2f).roundToInt()
                ),
                dstSize = IntSize(drawWidth.roundToInt(), drawHeight.roundToInt()),
                filterQuality = FilterQuality.None
            )
        } finally {
            drawContext.canvas.restore()
            drawContext.size = previousSize
        }
    }
}

/**
 * The plaque is a fixed 28dp tall and at least 64dp wide. It grows with the text plus 34dp of
 * padding on each side.
 */
@Composable
fun BrandishPlaque(
    atlasResource: Int,
    text: String,
    modifier: Modifier = Modifier,
    sourcePixelSize: Dp = 2.dp,
) {
    val atlas = rememberAtlasBitmap(atlasResource)
    Box(
        modifier = modifier
            .height(28.dp)
            .widthIn(min = 64.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            drawSelectDisplay(
                drawScope = this,
                atlas = atlas,
                definition = BrandishUiAtlas.plaqueBox,
                sourcePixelPx = sourcePixelSize.toPx()
            )
        }
        // Because softWrap is off, the padded text sets the plaque width, which stays 68dp wider
        // than the text, and the three-slice background stretches to match.
        Text(
            text = text,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1,
            modifier = Modifier.padding(start = 34.dp, end = 34.dp, bottom = 2.dp)
        )
    }
}

// Draws fixed-width left and right caps with a stretched middle piece between them.
private fun drawSelectDisplay(
    drawScope: DrawScope,
    atlas: ImageBitmap,
    definition: SelectDisplayDefinition,
    sourcePixelPx: Float,
) {
    // Caps keep their source width times the pixel scale. All three slices use the left region's
    // height and are centred vertically in the canvas.
    val leftWidth = definition.left.width * sourcePixelPx
    val rightWidth = definition.right.width * sourcePixelPx
    val regionHeight = definition.left.height * sourcePixelPx

    drawRegion(
        drawScope = drawScope,
        atlas = atlas,
        region = definition.left,
        destinationX = 0f,
        destinationY = (drawScope.size.height - regionHeight) / 2f,
        destinationWidth = leftWidth,
        destinationHeight = regionHeight
    )

    // For example, a 200px canvas with 8-source-pixel caps at 4px each gives 32px caps and a 136px
    // middle starting at x=32.
    val middleX = leftWidth
    val middleWidth = drawScope.size.width - leftWidth - rightWidth
    // When the canvas is narrower than both caps together, the middle is skipped and the right cap
    // overlaps the left.
    if (middleWidth > 0f) {
        drawRegion(
            drawScope = drawScope,
            atlas = atlas,
            region = definition.middle,
            destinationX = middleX,
            destinationY = (drawScope.size.height - regionHeight) / 2f,
            destinationWidth = middleWidth,
            destinationHeight = regionHeight
        )
    }

    // The right cap is anchored to the canvas's right edge, whatever the middle width.
    drawRegion(
        drawScope = drawScope,
        atlas = atlas,
        region = definition.right,
        destinationX = drawScope.size.width - rightWidth,
        destinationY = (drawScope.size.height - regionHeight) / 2f,
        destinationWidth = rightWidth,
        destinationHeight = regionHeight
    )
}

private fun drawRegion(
    drawScope: DrawScope,
    atlas: ImageBitmap,
    region: SpriteRegion,
    destinationX: Float,
    destinationY: Float,
    destinationWidth: Float,
    destinationHeight: Float,
) {
    // Zero or negative sizes draw nothing. A positive size that rounds to 0, such as 0.4, is
    // raised to 1px so it still draws.
    if (destinationWidth <= 0f || destinationHeight <= 0f) return
    drawScope.drawImage(
        image = atlas,
        srcOffset = region.offset,
        srcSize = region.size,
        dstOffset = IntOffset(destinationX.roundToInt(), destinationY.roundToInt()),
        dstSize = IntSize(
            destinationWidth.roundToInt().coerceAtLeast(1),
            destinationHeight.roundToInt().coerceAtLeast(1)
        ),
        filterQuality = FilterQuality.None
    )
}
