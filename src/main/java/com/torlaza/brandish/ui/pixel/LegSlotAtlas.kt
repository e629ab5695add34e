/*
 * Computes pixel regions on a legs sprite sheet whose rows alternate a 64-pixel doll band with a
 * 16-pixel icon strip, and defines the basic pants sprite and its icon.
 */
package com.torlaza.brandish.ui.pixel

internal const val LEGS_ATLAS_CELL_SIZE_ICON = 16
internal const val LEGS_ATLAS_CELL_SIZE_PD = 64

/**
 * Each row step adds 64 plus 16 pixels so that it skips the icon strip; row 1 therefore starts at
 * y 80.
 */
private fun dollCell(
    column: Int,
    row: Int,
    widthInCells: Int = 1,
    heightInCells: Int = 1
): LegsSpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)

    val x = column * LEGS_ATLAS_CELL_SIZE_PD
    val y = row * LEGS_ATLAS_CELL_SIZE_PD + row * LEGS_ATLAS_CELL_SIZE_ICON
    return LegsSpriteRegion(
        x = x,
        y = y,
        width = widthInCells * LEGS_ATLAS_CELL_SIZE_PD,
        height = heightInCells * LEGS_ATLAS_CELL_SIZE_PD
    )
}

/**
 * Starts 16 pixels in from the left and 64 pixels down, inside the strip under each doll row; for
 * example, basicPantsIcon gives x 16, y 64 and a 16x16 size.
 */
private fun iconCell(
    column: Int,
    row: Int,
    widthInCells: Int = 1,
    heightInCells: Int = 1
): LegsSpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)

    val x = LEGS_ATLAS_CELL_SIZE_ICON + column * LEGS_ATLAS_CELL_SIZE_ICON
    val y = LEGS_ATLAS_CELL_SIZE_ICON * 4 + row * LEGS_ATLAS_CELL_SIZE_PD + row * LEGS_ATLAS_CELL_SIZE_ICON
    return LegsSpriteRegion(
        x = x,
        y = y,
        width = widthInCells * LEGS_ATLAS_CELL_SIZE_ICON,
        height = heightInCells * LEGS_ATLAS_CELL_SIZE_ICON
    )
}

var basicPants = dollCell(0, 0, 1, 1)
var basicPantsIcon = iconCell(0, 0, 1, 1)
