package com.torlaza.brandish.ui.pixel

const val EQUIP_ATLAS_CELL_SIZE_PD   = 64
const val EQUIP_ATLAS_CELL_SIZE_ICON = 16

// Each doll row in the atlas is followed by a row of icons, so rows alternate PD and ICON heights.
private fun dollCell(column: Int, row: Int, widthInCells: Int = 1, heightInCells: Int = 1): ShirtSpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)

    // Each doll band is 80 px tall (64 doll + 16 icon), so doll row 1 starts at y = 80.
    return ShirtSpriteRegion(
        x = column * EQUIP_ATLAS_CELL_SIZE_PD,
        y = row * EQUIP_ATLAS_CELL_SIZE_PD + row * EQUIP_ATLAS_CELL_SIZE_ICON,
        width = widthInCells * EQUIP_ATLAS_CELL_SIZE_PD,
        height = heightInCells * EQUIP_ATLAS_CELL_SIZE_PD
    )
}

// Icon rows sit directly below the doll row of the same index.
private fun iconCell(column: Int, row: Int, widthInCells: Int = 1, heightInCells: Int = 1): ShirtSpriteRegion {
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)

    // Icon row 0 starts at y = 64, just under doll row 0; icon row 1 starts at y = 144.
    return ShirtSpriteRegion(
        x = column * EQUIP_ATLAS_CELL_SIZE_ICON,
        y = row * EQUIP_ATLAS_CELL_SIZE_ICON + row * EQUIP_ATLAS_CELL_SIZE_PD + EQUIP_ATLAS_CELL_SIZE_PD,
        width = widthInCells * EQUIP_ATLAS_CELL_SIZE_ICON,
        height = heightInCells * EQUIP_ATLAS_CELL_SIZE_ICON
    )
}


var basicShirt        = dollCell(0, 0)
var basicShirtIcon = iconCell(0, 0)
