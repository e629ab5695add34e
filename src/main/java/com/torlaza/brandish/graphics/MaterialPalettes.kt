/*
 * Holds fixed four-color material ramps: three precious metals, then four-step sequences of metal,
 * leather and cloth. The sequences back LeveledPalettes, and several metals are also chosen
 * directly by accessory key in MonsterPaletteResolver.
 */
package com.torlaza.brandish.graphics

object MaterialPalettes {
    val silver = colorRamp("#343A42", "#68727D", "#AEBAC5", "#F0F5F8")
    val gold = colorRamp("#4D3100", "#926200", "#D8A51D", "#FFE986")
    val platinum = colorRamp("#35334D", "#716F91", "#B9B7D4", "#FFF9FF")

    /**
     * Copper through steel fill the metal thresholds 1, 11, 21 and 31 in this order, and iron is
     * also the fallback for unknown accessory keys.
     */
    val copper = colorRamp("#3A160D", "#71321E", "#B85F38", "#F2A071")
    val bronze = colorRamp("#33200D", "#69431C", "#A97432", "#DDBA68")
    val iron = colorRamp("#1F2428", "#444C52", "#747E85", "#B1BBC0")
    val steel = colorRamp("#26313A", "#536573", "#8EA2B0", "#D7E4EA")

    val leather = colorRamp("#2B160D", "#56301C", "#895232", "#C78958")
    val studdedLeather = colorRamp("#24150F", "#4C3022", "#79553B", "#B58A62")
    val bandedLeather = colorRamp("#2B1712", "#573226", "#875846", "#C18D72")
    val reinforcedLeather = colorRamp("#1F1815", "#44352E", "#705B4E", "#AA9180")

    val burlap = colorRamp("#342719", "#665037", "#9B8059", "#CDB58A")
    val linen = colorRamp("#4A4334", "#7B725D", "#ADA38A", "#E1D8BC")
    val wool = colorRamp("#34343A", "#62636D", "#9698A3", "#CFD0D8")
    val silk = colorRamp("#332A42", "#665579", "#A087B1", "#E0C8EB")
}
