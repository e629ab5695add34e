/*
 * Defines three level-tiered material sets (metal, leather and cloth), each switching ramp at
 * levels 1, 11, 21 and 31, for lookup through LeveledRampList.forLevel.
 */
package com.torlaza.brandish.graphics

object LeveledPalettes {
    /**
     * Level 15 resolves to bronze, and levels 31 and above stay on steel.
     */
    val standardMetal = LeveledRampList(listOf(
        LeveledRampEntry(1, MaterialPalettes.copper),
        LeveledRampEntry(11, MaterialPalettes.bronze),
        LeveledRampEntry(21, MaterialPalettes.iron),
        LeveledRampEntry(31, MaterialPalettes.steel)
    ))

    val standardLeather = LeveledRampList(listOf(
        LeveledRampEntry(1, MaterialPalettes.leather),
        LeveledRampEntry(11, MaterialPalettes.studdedLeather),
        LeveledRampEntry(21, MaterialPalettes.bandedLeather),
        LeveledRampEntry(31, MaterialPalettes.reinforcedLeather)
    ))

    /**
     * Levels below 1 fall back to burlap, the lowest entry.
     */
    val standardCloth = LeveledRampList(listOf(
        LeveledRampEntry(1, MaterialPalettes.burlap),
        LeveledRampEntry(11, MaterialPalettes.linen),
        LeveledRampEntry(21, MaterialPalettes.wool),
        LeveledRampEntry(31, MaterialPalettes.silk)
    ))
}
