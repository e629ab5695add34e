/*
 * Draws a row of pixel-art tabs whose frames are cut from a single sprite atlas bitmap, which is
 * decoded once and remembered. BrandishTabBar gives each tab a fixed-size box, raises the selected
 * tab with zIndex, and sends clicks on unselected tabs to a sound effect and then the selection
 * callback. Inside each box, drawBrandishTab sizes the frame pieces of a PanelTabDefinition to fit
 * the canvas and paints them back to front. It draws the fill, the side edges, the icon, the tiled
 * top edge and the corners, and adds the bottom merge strip only for the active tab. drawRegion
 * and drawHorizontalRepeat copy the atlas pieces with FilterQuality.None so the pixels stay sharp.
 */
package com.torlaza.brandish.ui.pixel

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.torlaza.brandish.controllers.audio.SfxController
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
private fun rememberAtlasBitmap(atlasResource: Int): ImageBitmap {
    val resources = LocalContext.current.resources
    // The remember keys are the resources and the resource id, so the bitmap is decoded again only
    // when one of them changes and not on each recomposition.
    return remember(resources, atlasResource) {
        BitmapFactory.decodeResource(resources, atlasResource).asImageBitmap()
    }
}

@Composable
fun BrandishTabBar(
    atlasResource: Int,
    tabs: List<BrandishTab>,
    selectedTabId: String,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    definition: PanelTabDefinition = BrandishUiAtlas.panelTab,
) {
    // An empty list makes require throw IllegalArgumentException before anything is drawn.
    require(tabs.isNotEmpty()) { "BrandishTabBar requires at least one tab." }

    val atlasBitmap = rememberAtlasBitmap(atlasResource)
    val context = LocalContext.current

    Row(
        modifier = modifier.padding(start = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom,
    ) {
        tabs.forEach { tab ->
            val isActive = tab.id == selectedTabId

            // Every tab is a fixed 64 by 96 dp box; the active one gets zIndex 1 so it draws above
            // its siblings wherever they overlap.
            Box(
                modifier = Modifier
                    .size(width = 64.dp, height = 96.dp)
                    .zIndex(if (isActive) 1f else 0f)
                    .clickable {
                        // Tapping the tab that is already selected does nothing: it plays no sound
                        // and does not call onTabSelected.
                        if (!isActive) {
                            SfxController.tabNavigation(context)
                            onTabSelected(tab.id)
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(modifier = Modifier.matchParentSize()) {
                    // sourcePixelPx is 2 dp in pixels, so one atlas pixel becomes 2 dp on screen;
                    // at density 2.0 that is 4 px.
                    drawBrandishTab(
                        scope = this,
                        atlas = atlasBitmap,
                        tab = tab,
                        definition = definition,
                        sourcePixelPx = 2.dp.toPx(),
                        isActive = isActive,
                    )
                }
                if (tab.text != null) {
                    Text(
                        text = tab.text,
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                    )
                }
            }
        }
    }
}

private fun drawBrandishTab(
    scope: DrawScope,
    atlas: ImageBitmap,
    tab: BrandishTab,
    definition: PanelTabDefinition,
    sourcePixelPx: Float,
    isActive: Boolean = false,
) {
    // A zero-sized canvas draws nothing. The check on sourcePixelPx also keeps the scale divisions
    // below from dividing by zero.
    if (scope.size.width <= 0f || scope.size.height <= 0f || sourcePixelPx <= 0f) return

    val sourceLeftWidth = definition.topLeft.width * sourcePixelPx
    val sourceRightWidth = definition.topRight.width * sourcePixelPx
    val sourceTopHeight = definition.topLeft.height * sourcePixelPx
    // The bottom height comes from mergeLeft even for inactive tabs, so the fill and the icon
    // centre sit in the same place whether or not the tab is active.
    val sourceBottomHeight = definition.mergeLeft.height * sourcePixelPx
    // The scale can only shrink the corners, never grow them. With 8-pixel corners and
    // sourcePixelPx 4 the two corners need 64 px. A 128 px canvas keeps scaleX at 1, but a 48 px
    // canvas gives 0.75, so each corner is drawn 24 px wide.
    val scaleX = min(1f, scope.size.width / (sourceLeftWidth + sourceRightWidth))
    val scaleY = min(1f, scope.size.height / (sourceTopHeight + sourceBottomHeight))
    val leftWidth = sourceLeftWidth * scaleX
    val rightWidth = sourceRightWidth * scaleX
    val topHeight = sourceTopHeight * scaleY
    val bottomHeight = sourceBottomHeight * scaleY
    // These clamp to zero when the corners already fill the canvas, and drawRegion then skips the
    // middle pieces.
    val middleWidth = (scope.size.width - leftWidth - rightWidth).coerceAtLeast(0f)
    val middleHeight = (scope.size.height - topHeight - bottomHeight).coerceAtLeast(0f)
    // The fill is inset by two atlas pixels so it stays inside the frame border.
    val fillInset = sourcePixelPx * 2f

    // The fill is drawn first so the edges and corners cover its borders. It stops above the
    // bottom strip, and it is skipped if its width is not positive.
    drawRegion(
        scope,
        atlas,
        definition.center,
        fillInset,
        fillInset,
        scope.size.width - fillInset * 2f,
        (scope.size.height - bottomHeight - fillInset).coerceAtLeast(0f),
    )

    drawRegion(scope, atlas, definition.left, 0f, topHeight, leftWidth, middleHeight)

    val activeIcon = tab.activeIcon
    val inactiveIcon = tab.inactiveIcon
    
    // The icon is centred horizontally and vertically within the area above the bottom strip, at
    // full atlas scale. At most one icon is drawn, and none at all when the matching icon is null.
    if (isActive && activeIcon != null) {
        drawSprite(scope, atlas, activeIcon, scope.size.width / 2f, (scope.size.height - bottomHeight) / 2f, sourcePixelPx)
    } else if (!isActive && inactiveIcon != null) {
        drawSprite(scope, atlas, inactiveIcon, scope.size.width / 2f, (scope.size.height - bottomHeight) / 2f, sourcePixelPx)
    }

    drawRegion(scope, atlas, definition.right, scope.size.width - rightWidth, topHeight, rightWidth, middleHeight)
    
    // Tile the top edge between the two top corners
    drawHorizontalRepeat(scope, atlas, definition.top, leftWidth, 0f, middleWidth, topHeight, sourcePixelPx)

    // The corners are drawn after the tiled top edge, so they sit on top of it.
    drawRegion(scope, atlas, definition.topLeft, 0f, 0f, leftWidth, topHeight)
    drawRegion(scope, atlas, definition.topRight, scope.size.width - rightWidth, 0f, rightWidth, topHeight)
    
    // Only draw the lower elements if the tab is active
    if (isActive) {
        // Only the active tab gets the merge strip along its bottom; inactive tabs leave that band
        // showing only the side edges' lower ends.
        drawRegion(scope, atlas, definition.mergeLeft, 0f, scope.size.height - bottomHeight, leftWidth, bottomHeight)
        drawHorizontalRepeat(scope, atlas, definition.mergeCenter, leftWidth, scope.size.height - bottomHeight, middleWidth, bottomHeight, sourcePixelPx)
        drawRegion(scope, atlas, definition.mergeRight, scope.size.width - rightWidth, scope.size.height - bottomHeight, rightWidth, bottomHeight)
    }
}

private fun drawRegion(
    scope: DrawScope,
    atlas: ImageBitmap,
    region: SpriteRegion,
    destinationX: Float,
    destinationY: Float,
    destinationWidth: Float,
    destinationHeight: Float,
) {
    // A region is never drawn at zero or negative size. After rounding, a small positive size is
    // still raised to at least one pixel, and the whole source region is stretched to fill the
    // destination.
    if (destinationWidth <= 0f || destinationHeight <= 0f) return

    scope.drawImage(
        image = atlas,
        srcOffset = region.offset,
        srcSize = region.size,
        dstOffset = IntOffset(destinationX.roundToInt(), destinationY.roundToInt()),
        dstSize = IntSize(
            destinationWidth.roundToInt().coerceAtLeast(1),
            destinationHeight.roundToInt().coerceAtLeast(1),
        ),
        filterQuality = FilterQuality.None,
    )
}

private fun drawSprite(
    scope: DrawScope,
    atlas: ImageBitmap,
    sprite: SpriteRegion,
    centerX: Float,
    centerY: Float,
    sourcePixelPx: Float,
) {
    // A sprite is drawn at its atlas size times sourcePixelPx and is not affected by the frame
    // scale factors.
    val width = sprite.width * sourcePixelPx
    val height = sprite.height * sourcePixelPx
    drawRegion(scope, atlas, sprite, centerX - width / 2f, centerY - height / 2f, width, height)
}

private fun drawHorizontalRepeat(
    scope: DrawScope,
    atlas: ImageBitmap,
    region: SpriteRegion,
    destinationX: Float,
    destinationY: Float,
    destinationWidth: Float,
    destinationHeight: Float,
    sourcePixelPx: Float,
) {
    if (destinationWidth <= 0f || destinationHeight <= 0f) return

    val tileWidth = region.width * sourcePixelPx
    // A region of zero width would make the tile count below divide by zero.
    if (tileWidth <= 0f) return

    // The clip trims any pixel that rounding pushes past the strip's right or bottom edge.
    scope.clipRect(
        left = destinationX,
        top = destinationY,
        right = destinationX + destinationWidth,
        bottom = destinationY + destinationHeight,
        clipOp = ClipOp.Intersect,
    ) {
        // For a 50 px strip with 16 px tiles this gives ceil(3.125), which is 4 tiles; the last
        // tile starts 48 px in and has only 2 px left to fill.
        val tileCount = ceil(destinationWidth / tileWidth).toInt()
        for (index in 0 until tileCount) {
            val tileX = destinationX + index * tileWidth
            val remaining = destinationX + destinationWidth - tileX
            val availableWidth = min(tileWidth, remaining)
            if (availableWidth <= 0f) continue
            
            // A partial last tile is cropped, not squashed: an 8-pixel region in that 2 of 16 px
            // space uses round(8 × 0.125), which is 1 source pixel. coerceIn keeps the width
            // between 1 and the full region width.
            val sourceWidth = (
                region.width * (availableWidth / tileWidth)
                ).roundToInt().coerceIn(1, region.width)

            drawImage(
                image = atlas,
                srcOffset = region.offset,
                srcSize = IntSize(sourceWidth, region.height),
                dstOffset = IntOffset(tileX.roundToInt(), destinationY.roundToInt()),
                dstSize = IntSize(
                    availableWidth.roundToInt().coerceAtLeast(1),
                    destinationHeight.roundToInt().coerceAtLeast(1),
                ),
                filterQuality = FilterQuality.None,
            )
        }
    }
}
