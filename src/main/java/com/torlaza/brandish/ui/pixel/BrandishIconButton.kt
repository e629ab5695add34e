package com.torlaza.brandish.ui.pixel

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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

/**
 * Pixel-icon button. Reads the loaded sprite locally and sizes itself to the
 * sprite's natural footprint × [sourcePixelSize].
 *
 * No wrapping surface: the button is the bare sprite, centred in its own
 * bounds.
 *
 * Click semantics: tap the icon directly. Standard Compose
 * [Modifier.clickable] without an indication, so no surface or ripple is
 * painted.
 */
@Composable
fun BrandishIconButton(
    atlasResource: Int,
    sprite: SpriteRegion,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    sourcePixelSize: Dp = 2.dp,
    /**
     * Optional tap SFX. Receives the current [Context] so the call site
     * doesn't have to re-fetch `LocalContext.current`. The sound is played
     * BEFORE [onClick] runs. Pass null (default) for buttons that shouldn't
     * sound.
     */
    onPlaySound: ((Context) -> Unit)? = null,
    /** Optional long-press action, e.g. a hint; receives the current [Context] too. */
    onLongClick: ((Context) -> Unit)? = null,
) {
    val atlasBitmap = rememberAtlasBitmap(atlasResource)
    // Needs a live `Context` so [onPlaySound] can resolve FX slots without
    // each call site reaching for `LocalContext.current` on its own.
    val context = LocalContext.current
    // Plain Float ratio of dp to dp, so the sprite footprint scales by it. For example, 2.dp gives
    // 2f, and a 16×16 sprite gets a 32×32 dp box.
    val unit = sourcePixelSize / 1.dp
    val sizeModifier = modifier.size(
        width = sprite.width.dp * unit,
        height = sprite.height.dp * unit,
    )
    // Remembered so the interaction source survives recomposition; with no indication it only
    // feeds clickable.
    val interactionSource = remember { MutableInteractionSource() }
    val interactiveModifier = sizeModifier.combinedClickable(
        interactionSource = interactionSource,
        indication = null,
        onLongClick = onLongClick?.let { { it(context) } },
        onClick = {
            onPlaySound?.invoke(context)
            onClick()
        },
    )

    Box(modifier = interactiveModifier, contentAlignment = Alignment.Center) {
        // The drawn size is recomputed in px and centred rather than filling the canvas, so a box
        // the caller's constraints made larger or smaller still shows the sprite at whole-pixel
        // scale. For example, a 40 px box with a 32 px sprite gets an offset of 4.
        Canvas(
            modifier = Modifier.matchParentSize(),
            onDraw = {
                val dstW = sprite.width * sourcePixelSize.toPx()
                val dstH = sprite.height * sourcePixelSize.toPx()
                val dstOffset = IntOffset(
                    x = (size.width / 2f - dstW / 2f).roundToInt(),
                    y = (size.height / 2f - dstH / 2f).roundToInt(),
                )
                drawImage(
                    image = atlasBitmap,
                    srcOffset = sprite.offset,
                    srcSize = sprite.size,
                    dstOffset = dstOffset,
                    dstSize = IntSize(dstW.roundToInt(), dstH.roundToInt()),
                    filterQuality = FilterQuality.None,
                )
            },
        )
    }
}

@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val context = LocalContext.current
    val res = context.resources
    // Keyed on resources and id, so the atlas is decoded again only when either changes, not on
    // every recomposition.
    return remember(res, atlasResource) {
        BitmapFactory.decodeResource(res, atlasResource).asImageBitmap()
    }
}
