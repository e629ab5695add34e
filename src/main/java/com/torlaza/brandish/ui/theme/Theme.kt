/*
 * Wraps app content in a MaterialTheme that uses the default Typography and one of two color
 * schemes built from DWColors. DungeonWorldTheme picks the scheme from darkTheme, which defaults
 * to the system dark-mode setting.
 */
package com.torlaza.brandish.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Default Material 3 Typography, passed unchanged to every DungeonWorldTheme call.
 */
val typography = Typography()

/**
 * Dark backgrounds and surfaces with white text, and gold for primary and outline; roles not set
 * here keep darkColorScheme defaults.
 */
private val DungeonDarkColorScheme = darkColorScheme(
    primary = DWColors.gold,
    onPrimary = DWColors.shiningPanelDark,

    secondary = DWColors.selectedBlue,
    onSecondary = DWColors.textWhite,

    tertiary = DWColors.darkGold,
    onTertiary = DWColors.textWhite,

    background = DWColors.shiningPanelDark,
    onBackground = DWColors.textWhite,

    surface = DWColors.shiningPanel,
    onSurface = DWColors.textWhite,

    surfaceVariant = DWColors.shiningBlue,
    onSurfaceVariant = DWColors.textBlue,

    outline = DWColors.gold,
    outlineVariant = DWColors.darkGold,

    error = Color(0xFFFF6B6B),
    onError = DWColors.textWhite
)

/**
 * Sets the same role values as the dark scheme, so the two differ only in roles left to
 * lightColorScheme defaults, such as container colors.
 */
private val DungeonLightColorScheme = lightColorScheme(
    primary = DWColors.gold,
    onPrimary = DWColors.shiningPanelDark,

    secondary = DWColors.selectedBlue,
    onSecondary = DWColors.textWhite,

    tertiary = DWColors.darkGold,
    onTertiary = DWColors.textWhite,

    background = DWColors.shiningPanelDark,
    onBackground = DWColors.textWhite,

    surface = DWColors.shiningPanel,
    onSurface = DWColors.textWhite,

    surfaceVariant = DWColors.shiningBlue,
    onSurfaceVariant = DWColors.textBlue,

    outline = DWColors.gold,
    outlineVariant = DWColors.darkGold,

    error = Color(0xFFFF6B6B),
    onError = DWColors.textWhite
)

@Composable
fun DungeonWorldTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The scheme is chosen on each recomposition, so a change to darkTheme switches colors without
    // restarting.
    val colorScheme = if (darkTheme) DungeonDarkColorScheme else DungeonLightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
