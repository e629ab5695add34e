package com.torlaza.brandish.ui.pixel

internal const val CLASS_ICON_ATLAS_CELL_SIZE = 32

/**
 * Turns a grid position into pixels, so cell(2, 1) gives x 64, y 32, size 32x32. A negative
 * position or a zero size throws.
 */
private fun cell(
    column: Int,
    row: Int,
    widthInCells: Int = 1,
    heightInCells: Int = 1
): SpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)
    return SpriteRegion(
        x = column * CLASS_ICON_ATLAS_CELL_SIZE,
        y = row * CLASS_ICON_ATLAS_CELL_SIZE,
        width = widthInCells * CLASS_ICON_ATLAS_CELL_SIZE,
        height = heightInCells * CLASS_ICON_ATLAS_CELL_SIZE
    )
}
