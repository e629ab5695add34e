package com.torlaza.brandish.ui.pixel

const val UI_ATLAS_CELL_SIZE = 16

/**
 * Plain 16 px grid with no gaps: cell(2, 1) covers x = 32, y = 16, 16×16.
 */
private fun cell(column: Int, row: Int, widthInCells: Int = 1, heightInCells: Int = 1): SpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)

    return SpriteRegion(
        x = column * UI_ATLAS_CELL_SIZE,
        y = row * UI_ATLAS_CELL_SIZE,
        width = widthInCells * UI_ATLAS_CELL_SIZE,
        height = heightInCells * UI_ATLAS_CELL_SIZE
    )
}
