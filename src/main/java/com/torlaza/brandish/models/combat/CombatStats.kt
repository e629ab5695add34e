package com.torlaza.brandish.models.combat

/**
 * Represents the core statistics of a character.
 */
data class CombatStats(
    val strength: Int = 10,
    val dexterity: Int = 10,
    val constitution: Int = 10,
    val intelligence: Int = 10,
    val perception: Int = 10,
    val charisma: Int = 10,
    val luck: Int = 10,
)
