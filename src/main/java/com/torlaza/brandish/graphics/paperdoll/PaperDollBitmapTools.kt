/*
 * Replaces exact palette colors in a bitmap copy: recolorSkin hands a fixed four-color ramp to
 * recolorRamp, which maps each matching pixel to the target color at the same index.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.graphics.Bitmap
import android.graphics.Color
import com.torlaza.brandish.graphics.ColorRamp

object PaperDollBitmapTools {

    private val sourceSkinRamp = listOf(
        Color.parseColor("#800080"),
        Color.parseColor("#B000B0"),
        Color.parseColor("#D000D0"),
        Color.parseColor("#FF00FF")
    )
    fun recolorSkin(source: Bitmap, skinTone: ColorRamp): Bitmap {
        return recolorRamp(source, sourceSkinRamp, skinTone)
    }

    fun recolorRamp(
        source: Bitmap,
        sourceRamp: List<Int>,
        targetRamp: ColorRamp
    ): Bitmap {
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        val targetColors = targetRamp.colors

        for (y in 0 until output.height) {
            for (x in 0 until output.width) {
                val pixel = output.getPixel(x, y)
                // Matching is exact ARGB equality, so a semi-transparent pixel never matches these
                // opaque entries. A match at index 3 reads targetColors[3], so the target ramp
                // needs at least as many colors as the source ramp.
                val sourceIndex = sourceRamp.indexOf(pixel)

                if (sourceIndex >= 0) {
                    output.setPixel(x, y, targetColors[sourceIndex])
                }
            }
        }
        return output
    }
}
