package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.torlaza.brandish.graphics.ColorRamp

/**
 * Loads a single facial-hair sprite layer and recolors it via a canonical-ramp
 * swap, the same way hair is recolored.
 */
object PaperDollFacialHairRenderer {

    /**
     * Canonical teal ramp painted into the facial hair sprites. Each entry maps to
     * the color at the same index in the target ramp.
     */
    private val sourceHairRamp: List<Int> = listOf(
        Color.parseColor("#008080"),
        Color.parseColor("#00A8A8"),
        Color.parseColor("#00D0D0"),
        Color.parseColor("#00FFFF"),
    )

    /**
     * Loads the facial hair sprite (if any) and recolors it through the supplied
     * palette ramp. Returns null when [spriteKey] is null OR the resource is
     * missing.
     */
    fun loadAndRecolorLayer(
        context: Context,
        spriteKey: String?,
        bodyType: PaperDollBodyType,
        targetRamp: ColorRamp,
    ): Bitmap? {
        if (spriteKey == null) return null
        val resId = context.resources.getIdentifier(spriteKey, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has this name.
        if (resId == 0) return null
        val source = PaperDollSpriteLoader.loadCell(context, resId, bodyType)
        return recolorHair(source, targetRamp)
    }

    fun recolorHair(source: Bitmap, targetRamp: ColorRamp): Bitmap {
        // Recoloring works on a mutable ARGB_8888 copy, so the loaded cell is not modified.
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        val targetColors = targetRamp.colors

        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val srcPixel = output.getPixel(x, y)
                // Only exact ARGB matches are swapped. parseColor gives these shades alpha 0xFF,
                // so blended or translucent pixels stay as painted.
                val index = sourceHairRamp.indexOf(srcPixel)
                if (index >= 0) {
                    // Source shade i maps to target color i, so targetRamp.colors needs at least
                    // four entries.
                    output.setPixel(x, y, targetColors[index])
                }
            }
        }

        return output
    }
}
