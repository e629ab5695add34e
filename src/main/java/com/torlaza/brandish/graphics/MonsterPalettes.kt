/*
 * Holds fixed ramps for monster skins and the goblin cloth accent, read by MonsterPaletteResolver.
 */
package com.torlaza.brandish.graphics

object MonsterPalettes {
    /**
     * Used for skin when neither the skin key nor the monster key prefix matches.
     */
    val defaultSkin = colorRamp("#008080", "#00A8A8", "#00D0D0", "#00FFFF")
    val goblinSkin = colorRamp("#173815", "#2E6828", "#58A447", "#A4E87C")
    val hobgoblinSkin = colorRamp("#3A1711", "#743026", "#B6553A", "#EC936E")
    val orcSkin = colorRamp("#402018", "#754236", "#B97A67", "#F0C7B0")
    val goblinCloth = colorRamp("#21150E", "#4A2C18", "#7A4A27", "#B47A45")
    val defaultAccent = colorRamp("#008080", "#00A8A8", "#00D0D0", "#00FFFF")
}
