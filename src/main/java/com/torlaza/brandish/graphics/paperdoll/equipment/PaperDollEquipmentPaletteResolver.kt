/*
 * Resolves an equipment palette key to a color ramp by delegating to SpritePaletteRegistry,
 * passing the caller's fallback ramp through unchanged.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.palettes.SpritePaletteRegistry

object PaperDollEquipmentPaletteResolver {

    fun resolve(key: String?, fallback: ColorRamp): ColorRamp {
        return SpritePaletteRegistry.get(key, fallback)
    }
}
