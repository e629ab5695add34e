/*
 * Maps class-icon keys to pixel rectangles in an atlas laid out as a grid of square cells. A
 * private helper turns grid column and row into a SpriteRegion in pixels. The object builds one
 * region per class when it is first used, and getIcon finds them by their property name as a
 * string.
 */
package com.torlaza.brandish.ui.pixel

/**
 * Side of one atlas cell in pixels; every region below scales with it.
 */
internal const val CLASS_ICON_ATLAS_CELL_SIZE = 32

private fun cell(
    column: Int,
    row: Int,
    widthInCells: Int = 1,
    heightInCells: Int = 1
): SpriteRegion {
    // Negative indices or sizes throw IllegalArgumentException, but nothing checks the upper bound
    // against the atlas size.
    require(column >= 0 && row >= 0)
    require(widthInCells > 0 && heightInCells > 0)
    // Pixel origin is the cell index times the cell size, for example cell(4, 4) gives x = 128, y
    // = 128, width 32, height 32.
    return SpriteRegion(
        x = column * CLASS_ICON_ATLAS_CELL_SIZE,
        y = row * CLASS_ICON_ATLAS_CELL_SIZE,
        width = widthInCells * CLASS_ICON_ATLAS_CELL_SIZE,
        height = heightInCells * CLASS_ICON_ATLAS_CELL_SIZE
    )
}

/**
 * Brandish class icons as cells of the class icon atlas; unknown keys fall back to TempClassIcon.
 */
object BrandishClassIconAtlas {
    /**
     * The second argument is the row, so each blank-line group shares one y and differs only by
     * column.
     */
    val WarriorClassIcon        = cell(0, 0)
    val MimicClassIcon          = cell(3, 0)
    val MallSwordCollectorClassIcon = cell(4, 0)

    val KnightClassIcon         = cell(0, 1)
    val VanguardsClassIcon      = cell(1, 1)
    val JuggernautClassIcon     = cell(2, 1)

    val RogueClassIcon          = cell(0, 2)
    val SwashbucklerClassIcon   = cell(1, 2)

    val RangerClassIcon         = cell(0, 3)
    val CrossbowmanClassIcon    = cell(1, 3)

    val MageClassIcon           = cell(0, 4)
    val CryomancerClassIcon     = cell(1, 4)
    val PyromancerClassIcon     = cell(2, 4)
    val AstronomancerClassIcon  = cell(3, 4)
    val ElectromancerClassIcon  = cell(4, 4)

    val SummonerClassIcon       = cell(0, 5)
    val NecromancerClassIcon    = cell(1, 5)

    val PriestClassIcon         = cell(0, 6)
    val DruidClassIcon          = cell(1, 6)
    val DivineWitnessClassIcon  = cell(2, 6)

    val BarbarianClassIcon      = cell(0, 7)
    val WerewolfClassIcon       = cell(4, 7)

    /**
     * At (9, 9) this is x = 288, y = 288, and it is what getIcon returns for any key it does not
     * match.
     */
    val TempClassIcon           = cell(9, 9)

    /**
     * Matching is exact and case-sensitive, so an empty or misspelled key yields TempClassIcon
     * without error. A new icon needs both a property and a branch here.
     */
    fun getIcon(key: String): SpriteRegion = when (key) {
        "WarriorClassIcon"          -> WarriorClassIcon
        "MimicClassIcon"            -> MimicClassIcon
        "MallSwordCollectorClassIcon" -> MallSwordCollectorClassIcon

        "KnightClassIcon"           -> KnightClassIcon
        "VanguardsClassIcon"        -> VanguardsClassIcon
        "JuggernautClassIcon"       -> JuggernautClassIcon

        "RogueClassIcon"            -> RogueClassIcon
        "SwashbucklerClassIcon"     -> SwashbucklerClassIcon

        "RangerClassIcon"           -> RangerClassIcon
        "CrossbowmanClassIcon"      -> CrossbowmanClassIcon

        "MageClassIcon"             -> MageClassIcon
        "CryomancerClassIcon"       -> CryomancerClassIcon
        "PyromancerClassIcon"       -> PyromancerClassIcon
        "AstronomancerClassIcon"    -> AstronomancerClassIcon
        "ElectromancerClassIcon"    -> ElectromancerClassIcon

        "SummonerClassIcon"         -> SummonerClassIcon
        "NecromancerClassIcon"      -> NecromancerClassIcon

        "PriestClassIcon"           -> PriestClassIcon
        "DruidClassIcon"            -> DruidClassIcon
        "DivineWitnessClassIcon"    -> DivineWitnessClassIcon

        "BarbarianClassIcon"        -> BarbarianClassIcon
        "WerewolfClassIcon"         -> WerewolfClassIcon

        else -> TempClassIcon
    }

}
