/*
 * Defines seven named skin tones, each with a key, a display name and a four-colour ramp, plus the
 * ordered list all and a lookup by key.
 */
package com.torlaza.brandish.graphics.paperdoll

import com.torlaza.brandish.graphics.colorRamp

object PaperDollSkinTones {
    val fair = SkinTone("fair", "Fair", colorRamp("#6B3E32", "#A96856", "#D99B82", "#FFD2B8"))
    val light = SkinTone("light", "Light", colorRamp("#684033", "#9B624E", "#CC8F72", "#F2BE9C"))
    val medium = SkinTone("medium", "Medium", colorRamp("#553022", "#85503A", "#B87956", "#DDA27C"))
    val olive = SkinTone("olive", "Olive", colorRamp("#4E3824", "#796044", "#A88A61", "#D3B385"))
    val brown = SkinTone("brown", "Brown", colorRamp("#3A2119", "#603A2A", "#895A40", "#B77E5C"))
    val deep = SkinTone("deep", "Deep", colorRamp("#241410", "#43261D", "#684231", "#956348"))
    val dark = SkinTone("dark", "Dark", colorRamp("#170D0B", "#2E1A15", "#4E3025", "#764C39"))

    val all = listOf(fair, light, medium, olive, brown, deep, dark)

    /**
     * Matching ignores case, so "FAIR" returns fair, and an unknown or empty key returns medium.
     */
    fun get(key: String): SkinTone = all.firstOrNull { it.key.equals(key, ignoreCase = true) } ?: medium
}
