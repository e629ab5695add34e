/*
 * Turns a CombatBiome into a background drawable resource id by random choice. pickBackdrop keeps
 * no state, so each call makes a fresh pick and two calls with the same biome may return different
 * images.
 */
package com.torlaza.brandish.screens.combat

import com.torlaza.brandish.R

object CombatBackdropController {

    /**
     * Every branch picks uniformly from the same four battleground drawables, so the result does
     * not depend on biome. A caller that needs a steady backdrop must store the returned id.
     */
    fun pickBackdrop(biome: CombatBiome = CombatBiome.Any): Int {
        return when (biome) {
            CombatBiome.Forest -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()

            CombatBiome.Street -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()

            CombatBiome.Desert -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()

            CombatBiome.Snow -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()

            CombatBiome.Dungeon -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()

            // Any is the default when no biome is passed.
            CombatBiome.Any -> listOf(
                R.drawable.battleground_1,
                R.drawable.battleground_2,
                R.drawable.battleground_3,
                R.drawable.battleground_4
            ).random()
        }
    }
}
