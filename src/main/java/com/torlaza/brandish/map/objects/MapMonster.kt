/*
 * Immutable record placing a monster type at a latitude/longitude point.
 */
package com.torlaza.brandish.map.objects

data class MapMonster(
    val id: String,
    val monsterType: String,
    val latitude: Double,
    val longitude: Double,
    val hp: Int,
    val goldReward: Int
)
