package com.torlaza.brandish.screens

/**
 * A zodiac sign's id and its place on the 768x640 star map. Public, so the Zodiac Lab uses it too.
 */
data class ZodiacDefinition(
    val id: String,
    val x: Int,
    val y: Int
)
