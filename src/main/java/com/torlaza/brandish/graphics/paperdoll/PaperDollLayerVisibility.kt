/*
 * Holds a show flag for each paper doll layer, and every flag is on by default.
 */
package com.torlaza.brandish.graphics.paperdoll

/**
 * As a data class, copy(showHat = false) hides one layer and keeps every other flag.
 */
data class PaperDollLayerVisibility(
    val showExpression: Boolean = true,
    val showEyes: Boolean = true,
    val showFacialHair: Boolean = true,
    val showHairFront: Boolean = true,
    val showHairBack: Boolean = true,
    val showFace: Boolean = true,
    val showHatAddon: Boolean = true,
    val showHat: Boolean = true,
    val showHatDeco: Boolean = true,
    val showCloakFront: Boolean = true,
    val showCloakBack: Boolean = true
)
