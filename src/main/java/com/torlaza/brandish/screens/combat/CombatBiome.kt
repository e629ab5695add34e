/*
 * Lists the biomes pickBackdrop accepts; Any is its default.
 */
package com.torlaza.brandish.screens.combat

enum class CombatBiome {
    Any,
    Forest,
    Street,
    Desert,
    Snow,
    Dungeon
}
