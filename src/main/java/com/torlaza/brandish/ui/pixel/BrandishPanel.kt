/*
 * Renders pixel-art nine-slice panels in Compose from a decoded atlas bitmap. BrandishPanel caches
 * the atlas and puts a Canvas under a padded content Box. The Canvas calls drawBrandishNineSlice,
 * which turns the corner sizes into device pixels and sends each region to drawRegion, which
 * stretches it, or to drawHorizontalRepeat, which tiles and clips it. Each draw uses
 * FilterQuality.None, so scaled source pixels keep hard edges. The center is drawn first, then the
 * sides, the top and bottom edges, and last the corners, so the corners paint over the ends of the
 * edges.
 */
package com.torlaza.brandish.ui.pixel

import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/** Nine-slice panel drawn from the atlas, with every source pixel scaled to sourcePixelSize. */
@Composable
fun BrandishPanel(
    @DrawableRes atlasResource: Int,
    modifier: Modifier = Modifier,
    definition: NineSliceDefinition = BrandishUiAtlas.standardPanel,
    drawCenter: Boolean = true,
    sourcePixelSize: Dp = 2.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit = {},
) {
    val atlas = rememberAtlasBitmap(atlasResource)
    Box(modifier) {
        Canvas(Modifier.matchParentSize()) {
            // The dp size is converted inside the draw scope so that screen density applies: 2.dp
            // at density 3 gives 6px per source pixel.
            drawBrandishNineSlice(atlas, definition, sourcePixelSize.toPx(), drawCenter)
        }
        // The content Box is composed after the Canvas, so it draws on top, and its padding moves
        // only the content, never the border.
        Box(Modifier.matchParentSize().padding(contentPadding)) { content() }
    }
}

/**
 * Border-only variant of [BrandishPanel]: draws the nine-slice edges without the center and
 * without content padding.
 */
@Composable
fun BrandishFrame(
    @DrawableRes atlasResource: Int,
    modifier: Modifier = Modifier,
    definition: NineSliceDefinition = BrandishUiAtlas.standardPanel,
    content: @Composable () -> Unit,
) {
    // The default sourcePixelSize of BrandishPanel applies here, because the frame passes no value
    // for it.
    BrandishPanel(
        atlasResource = atlasResource,
        modifier = modifier,
        definition = definition,
        drawCenter = false,
        contentPadding = PaddingValues(0.dp),
        content = content,
    )
}

@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val resources = LocalContext.current.resources
    // Cache the decoded atlas for the composition.
    return remember(resources, atlasResource) {
        // The resource is decoded again only when the resources or the resource id change.
        BitmapFactory.decodeResource(resources, atlasResource).asImageBitmap()
    }
}

private fun DrawScope.drawBrandishNineSlice(
    atlas: ImageBitmap,
    definition: NineSliceDefinition,
    sourcePixelPx: Float,
    drawCenter: Boolean = true,
) {
    // A zero-sized panel or a pixel scale of zero or less draws nothing.
    if (size.width <= 0f || size.height <= 0f || sourcePixelPx <= 0f) return

    // Border thickness comes only from the corner regions: the left and top from topLeft, the
    // right from topRight, and the bottom from bottomLeft.
    val leftPx = definition.topLeft.width * sourcePixelPx
    val rightPx = definition.topRight.width * sourcePixelPx
    val topPx = definition.topLeft.height * sourcePixelPx
    val bottomPx = definition.bottomLeft.height * sourcePixelPx

    // Only shrink when the destination is too small for both borders; otherwise the corners
    // keep their full scaled size.
    val horizontalCornerScale = min(1f, size.width / (leftPx + rightPx))
    // Example: left and right corners 4 source pixels wide at 6px make 48px, so a 30px-wide panel
    // gives a scale of 0.625, each side is 15px wide, and centerWidth is 0.
    val verticalCornerScale = min(1f, size.height / (topPx + bottomPx))
    val scaledLeftPx = leftPx * horizontalCornerScale
    val scaledRightPx = rightPx * horizontalCornerScale
    val scaledTopPx = topPx * verticalCornerScale
    val scaledBottomPx = bottomPx * verticalCornerScale
    val centerWidth = (size.width - scaledLeftPx - scaledRightPx).coerceAtLeast(0f)
    val centerHeight = (size.height - scaledTopPx - scaledBottomPx).coerceAtLeast(0f)
    val panelInset = sourcePixelPx * 2f

    // Draw the center inset from the panel bounds so it sits inside the border.
    if (drawCenter) {
        // The center is stretched over the whole panel minus two source pixels on every side, not
        // just over centerWidth. For a 100px panel at 6px per pixel it starts at 12 and is 76px
        // wide. A panel narrower than four source pixels gives a negative size, so the center is
        // skipped.
        drawRegion(
            atlas,
            definition.center,
            panelInset,
            panelInset,
            size.width - panelInset * 2f,
            size.height - panelInset * 2f,
        )
    }
    // The sides stretch vertically to fill the gap between the corners, while the top and bottom
    // edges are tiled instead.
    drawRegion(atlas, definition.left, 0f, scaledTopPx, scaledLeftPx, centerHeight)
    drawRegion(atlas, definition.right, size.width - scaledRightPx, scaledTopPx, scaledRightPx, centerHeight)
    drawHorizontalRepeat(atlas, definition.top, scaledLeftPx, 0f, centerWidth, scaledTopPx, sourcePixelPx)
    drawHorizontalRepeat(
        atlas,
        definition.bottom,
        scaledLeftPx,
        size.height - scaledBottomPx,
        centerWidth,
        scaledBottomPx,
        sourcePixelPx,
    )

    drawRegion(atlas, definition.topLeft, 0f, 0f, scaledLeftPx, scaledTopPx)
    drawRegion(atlas, definition.topRight, size.width - scaledRightPx, 0f, scaledRightPx, scaledTopPx)
    drawRegion(atlas, definition.bottomLeft, 0f, size.height - scaledBottomPx, scaledLeftPx, scaledBottomPx)
    drawRegion(
        atlas,
        definition.bottomRight,
        size.width - scaledRightPx,
        size.height - scaledBottomPx,
        scaledRightPx,
        scaledBottomPx,
    )
}

private fun DrawScope.drawRegion(
    atlas: ImageBitmap,
    region: SpriteRegion,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
) {
    // Rounded sizes are clamped to at least 1, so any positive width or height still covers one
    // pixel.
    if (width <= 0f || height <= 0f) return
    drawImage(
        image = atlas,
        srcOffset = region.offset,
        srcSize = region.size,
        dstOffset = IntOffset(x.roundToInt(), y.roundToInt()),
        dstSize = IntSize(width.roundToInt().coerceAtLeast(1), height.roundToInt().coerceAtLeast(1)),
        filterQuality = FilterQuality.None,
    )
}

private fun DrawScope.drawHorizontalRepeat(
    atlas: ImageBitmap,
    region: SpriteRegion,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    sourcePixelPx: Float,
) {
    if (width <= 0f || height <= 0f) return
    val tileWidth = region.width * sourcePixelPx
    if (tileWidth <= 0f) return
    // Example: a width of 100px with a 4-pixel tile at 6px (24px) gives ceil(4.17) = 5 tiles, and
    // the last tile is 4px wide.
    val numberOfTiles = ceil(width / tileWidth).toInt()
    val previousSize = size
    // The clip is pushed onto a saved canvas state, so it does not affect draws that come after
    // this call.
    drawContext.canvas.save()
    try {
        drawContext.transform.clipRect(
            left = x,
            top = y,
            right = x + width,
            bottom = y + height,
            clipOp = ClipOp.Intersect,
        )
        repeat(numberOfTiles) { tileIndex ->
            val tileStart = x + tileIndex * tileWidth
            val remaining = (x + width) - tileStart
            val tileDrawWidth = min(tileWidth, remaining)
            // This skips a tile whose remaining width is zero or less because of float error.
            if (tileDrawWidth <= 0f) return@repeat

            // For a partial right tile, sample only the matching source-pixel prefix so the
            // border stops at its true edge.
            val sourceWidth = (region.width * (tileDrawWidth / tileWidth))
                .roundToInt()
                .coerceIn(1, region.width)
            // Example: a 4px remainder of a 24px tile whose region is 4 wide samples round(0.67) =
            // 1 source column.
            drawImage(
                image = atlas,
                srcOffset = region.offset,
                srcSize = IntSize(sourceWidth, region.height),
                dstOffset = IntOffset(tileStart.roundToInt(), y.roundToInt()),
                dstSize = IntSize(
                    tileDrawWidth.roundToInt().coerceAtLeast(1),
                    height.roundToInt().coerceAtLeast(1),
                ),
                filterQuality = FilterQuality.None,
            )
        }
    } finally {
        // Because this runs in finally, the clip is removed even if drawing throws, and
        // drawContext.size is restored along with it.
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}
