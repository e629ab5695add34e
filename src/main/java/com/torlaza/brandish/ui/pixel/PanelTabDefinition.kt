/*
 * Groups nine sprite regions: six for a tab's corners, edges and centre, plus three merge regions.
 */
package com.torlaza.brandish.ui.pixel

/**
 * Each row names its left, centre and right pieces.
 */
data class PanelTabDefinition(
    val topLeft: SpriteRegion,
    val top: SpriteRegion,
    val topRight: SpriteRegion,
    val left: SpriteRegion,
    val center: SpriteRegion,
    val right: SpriteRegion,
    val mergeLeft: SpriteRegion,
    val mergeCenter: SpriteRegion,
    val mergeRight: SpriteRegion,
)
