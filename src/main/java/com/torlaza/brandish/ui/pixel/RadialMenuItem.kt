/*
 * Pairs a player menu tab with an icon region and a text label.
 */
package com.torlaza.brandish.ui.pixel

import com.torlaza.brandish.screens.PlayerMenuTab

data class RadialMenuItem(val tab: PlayerMenuTab, val icon: SpriteRegion, val label: String)
