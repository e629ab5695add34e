/*
 * Renders one rectangular region of a drawable atlas as a scaled pixel-art sprite. The atlas is
 * decoded once and reused across recompositions. BrandishSprite sizes a Box from the region's
 * dimensions times sourcePixelSize, and a Canvas inside draws the region centered at that scale.
 */
package com.torlaza.brandish.ui.pixel

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Loads and caches one atlas bitmap. */
@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val resources = LocalContext.current.resources
    // Keying on both resources and id means a configuration change or a new atlas triggers a fresh
    // decode; otherwise the cached bitmap is returned.
    return remember(resources, atlasResource) {
        BitmapFactory.decodeResource(resources, atlasResource).asImageBitmap()
    }
}

/**
 * Draws one atlas sprite scaled by [sourcePixelSize] per source pixel.
 *
 * The composable never scales sprite width independently of height and
 * always uses nearest-neighbor filtering.
 */
@Composable
fun BrandishSprite(
    atlasResource: Int,
    sprite: SpriteRegion,
    modifier: Modifier = Modifier,
    sourcePixelSize: Dp = 2.dp,
) {
    val atlas = rememberAtlasBitmap(atlasResource)
    // The ratio is a plain Float, so a 16-wide sprite at 2.dp gets a 32.dp box.
    val width = sprite.width.dp * (sourcePixelSize / 1.dp)
    val height = sprite.height.dp * (sourcePixelSize / 1.dp)
    Box(
        modifier.size(width, height),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.matchParentSize()) {
            // At density 3, 2.dp gives a scale of 6f, so 16 source pixels draw 96px and fill the
            // box.
            val scale = sourcePixelSize.toPx()
            val drawWidth = sprite.width * scale
            val drawHeight = sprite.height * scale
            // Center the drawn sprite in the canvas, rounded to whole pixels.
            val destination = IntOffset(
                x = ((size.width / 2f) - (drawWidth / 2f)).roundToInt(),
                y = ((size.height / 2f) - (drawHeight / 2f)).roundToInt(),
            )
            // FilterQuality.None keeps hard pixel edges when upscaling.
            drawImage(
                image = atlas,
                srcOffset = sprite.offset,
                srcSize = sprite.size,
                dstOffset = destination,
                dstSize = IntSize(
                    width = drawWidth.roundToInt(),
                    height = drawHeight.roundToInt(),
                ),
                filterQuality = FilterQuality.None,
            )
        }
    }
}
