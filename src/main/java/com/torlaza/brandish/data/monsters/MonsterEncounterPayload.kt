/*
 * Pairs a catalog monster key with the level at which that monster is met.
 */
package com.torlaza.brandish.data.monsters

data class MonsterEncounterPayload(
    val monsterKey: String,
    val level: Int
)
