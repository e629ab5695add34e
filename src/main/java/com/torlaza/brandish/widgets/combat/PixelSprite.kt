/*
 * Draws a drawable resource scaled to fill its bounds with FilterQuality.None, so pixels are
 * sampled without smoothing. A positive flashAmount adds a white tint over the whole sprite.
 */
package com.torlaza.brandish.widgets.combat

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource

@Composable
fun PixelSprite(
    sprite: Int,
    modifier: Modifier = Modifier,
    flashAmount: Float = 0f // 0 = none, 1 = fully white
) {
    // sprite is a drawable resource id, which imageResource loads as a bitmap.
    val image = ImageBitmap.imageResource(sprite)

    Image(
        bitmap = image,
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        colorFilter =
            if (flashAmount > 0f)
                ColorFilter.tint(Color.White.copy(alpha = flashAmount))
            else
                null,
        filterQuality = FilterQuality.None
    )
}
