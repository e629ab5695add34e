/*
 * Holds a name with two string lists as one immutable value.
 */
package com.torlaza.brandish.labs

/**
 * As a data class, equality compares both lists element by element, in order.
 */
data class SpriteTintVariant(
    val name: String,
    val magentaRamp: List<String>,
    val cyanRamp: List<String>,
)
