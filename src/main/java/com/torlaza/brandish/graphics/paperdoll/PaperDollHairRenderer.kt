/*
 * Recolors hair sprites: a drawable found by name is loaded as a cell for the body type, and then
 * pixels exactly matching one of four source shades take the target ramp's colour at the same
 * index.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.torlaza.brandish.graphics.ColorRamp

object PaperDollHairRenderer {
    private val sourceHairRamp = listOf(
        Color.parseColor("#008080"),
        Color.parseColor("#00A8A8"),
        Color.parseColor("#00D0D0"),
        Color.parseColor("#00FFFF")
    )

    fun loadAndRecolorLayer(context: Context, spriteKey: String?, bodyType: PaperDollBodyType, targetRamp: ColorRamp): Bitmap? {
        if (spriteKey == null) return null
        val resId = context.resources.getIdentifier(spriteKey, "drawable", context.packageName)
        // getIdentifier gives 0 when no drawable has that name, so a missing sprite yields null.
        if (resId == 0) return null
        val source = PaperDollSpriteLoader.loadCell(context, resId, bodyType)
        return recolorHair(source, targetRamp)
    }

    fun recolorHair(source: Bitmap, targetRamp: ColorRamp): Bitmap {
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        val targetColors = targetRamp.colors
        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val pixel = output.getPixel(x, y)
                // Matching is on the exact ARGB value, so opaque #00A8A8 gives index 1 and is
                // replaced by targetColors[1]; targetRamp needs at least four colours.
                val index = sourceHairRamp.indexOf(pixel)
                if (index >= 0) {
                    output.setPixel(x, y, targetColors[index])
                }
            }
        }
        return output
    }
}
