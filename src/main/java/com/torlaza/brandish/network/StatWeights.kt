/*
 * Holds one integer weight for each of six character stats.
 */
package com.torlaza.brandish.network

data class StatWeights(
    val strength: Int,
    val vitality: Int,
    val dexterity: Int,
    val perception: Int,
    val intelligence: Int,
    val charisma: Int
)
