/*
 * Maps named UI elements to pixel rectangles on a sprite sheet laid out as a grid of 16-pixel
 * cells. A private helper turns a column, row and cell span into a SpriteRegion. One object holds
 * every element, either as a single region or as a definition that groups several regions:
 * nine-slice panels, tabs, three-part boxes and animation frame lists. Callers only read these
 * values, which are all built once.
 */
package com.torlaza.brandish.ui.pixel

const val UI_ATLAS_CELL_SIZE = 16

/**
 * Converts grid coordinates to pixels by multiplying each one by the cell size, so a region always
 * covers whole cells; for example, cell(3, 5, 2, 2) gives x 48, y 80, width 32 and height 32. A
 * negative position or a span that is not positive fails a require check with
 * IllegalArgumentException.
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

/**
 * Every region is built when the object is first initialized, so one bad coordinate in any entry
 * makes the first access to any member fail.
 */
object BrandishUiAtlas {
    val standardPanel = NineSliceDefinition(
        topLeft = cell(0, 0),
        top = cell(1, 0),
        topRight = cell(2, 0),
        left = cell(0, 1),
        center = cell(1, 1),
        right = cell(2, 1),
        bottomLeft = cell(0, 2),
        bottom = cell(1, 2),
        bottomRight = cell(2, 2)
    )

    /**
     * Uses the same nine-part layout as standardPanel, moved from columns and rows 0 to 2 over to
     * columns and rows 5 to 7, so its top-left corner starts at pixel 80, 80.
     */
    val subPanel = NineSliceDefinition(
        topLeft = cell(5, 5),
        top = cell(6, 5),
        topRight = cell(7, 5),
        left = cell(5, 6),
        center = cell(6, 6),
        right = cell(7, 6),
        bottomLeft = cell(5, 7),
        bottom = cell(6, 7),
        bottomRight = cell(7, 7)
    )

    val portraitFrame = cell(0, 6, 2, 2)

    /**
     * Rows 0 and 1 hold the tab's top row and middle row, and row 2 holds the three merge cells in
     * the same left, center and right order.
     */
    val panelTab = PanelTabDefinition(
        topLeft = cell(3, 0),
        top = cell(4, 0),
        topRight = cell(5, 0),
        left = cell(3, 1),
        center = cell(4, 1),
        right = cell(5, 1),
        mergeLeft = cell(3, 2),
        mergeCenter = cell(4, 2),
        mergeRight = cell(5, 2)
    )

    /**
     * Active and inactive icons sit side by side in row 3, each spanning 2x2 cells (32 pixels), so
     * each inactive variant lies six columns, or 96 pixels, to the right of its active one.
     */
    val bodyMenuIconActive = cell(0, 3, 2, 2)
    val headMenuIconActive = cell(2, 3, 2, 2)
    val clothingMenuIconActive = cell(4, 3, 2, 2)

    val bodyMenuIconInactive = cell(6, 3, 2, 2)
    val headMenuIconInactive = cell(8, 3, 2, 2)
    val clothingMenuIconInactive = cell(10, 3, 2, 2)

    val randomSelectIcon = cell(3, 5, 2, 2)
    val selectorArrow = AnimatedSpriteDefinition(frames = listOf(cell(0, 5), cell(1, 5), cell(2, 5)))
    val selectorDisplayBox = SelectDisplayDefinition(
        left = cell(6, 2),
        middle = cell(7, 2),
        right = cell(8, 2)
    )
    val plaqueBox = SelectDisplayDefinition(
        left = cell(9, 2),
        middle = cell(10, 2),
        right = cell(11, 2)
    )
    /**
     * Frames are interleaved: each group of three columns holds the left cap, center and right
     * cap cells of one animation step, so all three lists keep three frames in the same order.
     */
    val pressableButton = AnimatedButtonDefinition(
        leftFrames = AnimatedSpriteDefinition(
            frames = listOf(
                cell(0, 13, 1, 2),
                cell(3, 13, 1, 2),
                cell(6, 13, 1, 2)
            )
        ),
        centerFrames = AnimatedSpriteDefinition(
            frames = listOf(
                cell(1, 13, 1, 2),
                cell(4, 13, 1, 2),
                cell(7, 13, 1, 2)
            )
        ),
        rightFrames = AnimatedSpriteDefinition(
            frames = listOf(
                cell(2, 13, 1, 2),
                cell(5, 13, 1, 2),
                cell(8, 13, 1, 2)
            )
        )
    )

    val characterHudPortraitFrame = cell(8, 5, 2, 2)
    val characterHudPortraitBackground = cell(10, 5, 2, 2)

    val indicatorArrow = AnimatedSpriteDefinition(frames = listOf(cell(0, 8), cell(1, 8), cell(2, 8)))

    val radialMenuIconCharacter = cell(9, 15)
    val radialMenuIconInventory = cell(10, 15)
    val radialMenuIconEquipment = cell(11, 15)
    val radialMenuIconQuest = cell(9, 16)
    val radialMenuIconCodex = cell(10, 16)
    val radialMenuIconSettings = cell(11, 16)

    /**
     * Spans 3x3 cells, a 48-pixel square at x 0, y 240; the single-cell placeholders listed after
     * it fill columns 3 to 8 of rows 15 to 17.
     */
    val equipmentSlotFrame = cell(0, 15, 3, 3)
    val equipmentSlotFilledBackground = cell(3, 15)
    val equipmentSlotHeadPlaceholder = cell(4, 15)
    val equipmentSlotFacePlaceholder = cell(5, 15)
    val equipmentSlotCloakPlaceholder = cell(6, 15)
    val equipmentSlotBodyPlaceholder = cell(7, 15)
    val equipmentSlotNecklacePlaceholder = cell(8, 15)
    val equipmentSlotGlovesPlaceholder = cell(3, 16)
    val equipmentSlotLegsPlaceholder = cell(4, 16)
    val equipmentSlotBeltsPlaceholder = cell(5, 16)
    val equipmentSlotFeetPlaceholder = cell(6, 16)
    val equipmentSlotRightHandPlaceholder = cell(7, 16)
    val equipmentSlotLeftHandPlaceholder = cell(8, 16)
    val equipmentSlotRingPlaceholder = cell(3, 17)
    val equipmentSlotDecoPlaceholder = cell(4, 17)
    val equipmentSlotLockedPlaceholder = cell(5, 17)
    val closePlayerMenuIcon = cell(9, 17)
    val accessPlayerMenuIcon = cell(10, 17)
}
