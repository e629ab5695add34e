/*
 * Shared palette of Compose colors, each written as an opaque 0xAARRGGBB literal.
 */
package com.torlaza.brandish.ui.theme

import androidx.compose.ui.graphics.Color

object DWColors {
    val shiningBlue = Color(0xFF162E73)
    val shiningPanel = Color(0xFF23283B)
    val shiningPanelDark = Color(0xFF1A1F2C)

    val gold = Color(0xFFE4B64A)
    val darkGold = Color(0xFF8A6519)

    val selectedBlue = Color(0xFF4CAEFF)
    val selectedBlueDark = Color(0xFF2B5DA8)

    val textWhite = Color(0xFFF5F5F5)
    val textBlue = Color(0xFF8CCBFF)

    val successGreen = Color(0xFF62D26F)

    /**
     * These aliases reuse earlier values, so changing gold or textWhite also changes goldAccent
     * and textPrimary.
     */
    val goldAccent = gold
    val textPrimary = textWhite
    val screenBackground = Color(0xFF101014)
}
