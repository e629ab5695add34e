/*
 * Builds a recoloring overlay for a sprite. Each source pixel that exactly equals a color in the
 * chosen channel's fixed four-color ramp is swapped for the color at the same index in the given
 * alternate ramp, and every other pixel comes out transparent. The result is a new ARGB_8888
 * bitmap of the source's size, and the source is only read.
 */
package com.torlaza.brandish.graphics.effects

import android.graphics.Bitmap
import android.graphics.Color
import com.torlaza.brandish.graphics.ColorRamp

object SpriteEffectOverlayFactory {

    private val sourceSkinRamp = listOf(
        Color.parseColor("#800080"),
        Color.parseColor("#B000B0"),
        Color.parseColor("#D000D0"),
        Color.parseColor("#FF00FF")
    )

    private val sourcePrimaryRamp = listOf(
        Color.parseColor("#008080"),
        Color.parseColor("#00A8A8"),
        Color.parseColor("#00D0D0"),
        Color.parseColor("#00FFFF")
    )

    private val sourceSecondaryRamp = listOf(
        Color.parseColor("#808000"),
        Color.parseColor("#B0B000"),
        Color.parseColor("#D8D800"),
        Color.parseColor("#FFFF00")
    )

    fun createOverlay(
        source: Bitmap,
        targetChannel: SpriteTintChannel,
        alternateRamp: ColorRamp
    ): Bitmap {
        val sourceRamp = when (targetChannel) {
            SpriteTintChannel.SKIN -> sourceSkinRamp
            SpriteTintChannel.PRIMARY -> sourcePrimaryRamp
            SpriteTintChannel.SECONDARY -> sourceSecondaryRamp
        }

        val targetRamp = alternateRamp.colors
        val output =
            Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)

        for (y in 0 until source.height) {
            for (x in 0 until source.width) {
                val sourcePixel = source.getPixel(x, y)
                // Matching is exact on the full ARGB int, so an anti-aliased or partly transparent
                // pixel finds no entry; for example 0xFF00D0D0 on PRIMARY gives index 2.
                val rampIndex = sourceRamp.indexOf(sourcePixel)

                if (rampIndex >= 0) {
                    // alternateRamp must supply at least four colors, or an index past its size
                    // throws.
                    output.setPixel(x, y, targetRamp[rampIndex])
                } else {
                    // Only matched pixels show through the overlay.
                    output.setPixel(x, y, Color.TRANSPARENT)
                }
            }
        }

        return output
    }
}
