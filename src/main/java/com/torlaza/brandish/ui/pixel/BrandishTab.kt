package com.torlaza.brandish.ui.pixel

import androidx.compose.runtime.Composable

/**
 * A navigation tab with optional sprite icons and optional text.
 */
data class BrandishTab(
    val id: String,
    val activeIcon: SpriteRegion? = null,
    val inactiveIcon: SpriteRegion? = null,
    val text: String? = null,
    val contentDescription: String,
    val content: @Composable () -> Unit,
)
