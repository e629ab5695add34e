/*
 * Groups nine sprite regions naming the corners, edges and centre of a three-by-three grid.
 */
package com.torlaza.brandish.ui.pixel

/**
 * As a data class, equality compares all nine regions in order.
 */
data class NineSliceDefinition(
    val topLeft: SpriteRegion,
    val top: SpriteRegion,
    val topRight: SpriteRegion,
    val left: SpriteRegion,
    val center: SpriteRegion,
    val right: SpriteRegion,
    val bottomLeft: SpriteRegion,
    val bottom: SpriteRegion,
    val bottomRight: SpriteRegion,
)
