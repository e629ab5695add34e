/*
 * Holds fixed effect ramps: normal and shimmer fire and spirit, plus cold, green and void fire.
 */
package com.torlaza.brandish.graphics

object EffectPalettes {
    /**
     * Accessory key "fire_normal" resolves here; "fire_cold" and "spirit_normal" reach their ramps
     * the same way.
     */
    val fireNormal = colorRamp("#750000", "#E52A00", "#FF8A00", "#FFFFD0")
    val fireNormalShimmer = colorRamp("#8A0500", "#FF3900", "#FFB000", "#FFFFFF")
    val spiritNormal = colorRamp("#102A3A", "#1E6680", "#55C7D9", "#D9FFFF")
    val spiritShimmer = colorRamp("#17384C", "#2E8BA8", "#79E6F0", "#FFFFFF")
    val fireCold = colorRamp("#07184A", "#164FA0", "#28BFE8", "#E4FFFF")
    val fireGreen = colorRamp("#103300", "#237A00", "#65D000", "#DCFF75")
    val fireVoid = colorRamp("#180020", "#4C086E", "#A11BC0", "#F3A0FF")
}
