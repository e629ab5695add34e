/*
 * Names the three ramp channels (skin, accent and accessory) plus NONE.
 */
package com.torlaza.brandish.graphics

enum class PaletteChannel { SKIN, ACCENT, ACCESSORY, NONE }
