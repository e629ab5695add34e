package com.torlaza.brandish.screens

/**
 * Private to this file, so no other file can construct or read it.
 */
private data class ZodiacDefinition(
    val id: String,
    val x: Int,
    val y: Int
)
