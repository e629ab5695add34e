/*
 * Decodes the UI sprite sheet, copies out the pixels of BrandishUiAtlas's six radial menu icon
 * rectangles, and checks that all six are distinct and none is fully transparent.
 */
package com.torlaza.brandish.ui.pixel

import android.graphics.BitmapFactory
import com.torlaza.brandish.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrandishUiAtlasTest {
    @Test
    fun theRadialMenusSixEntriesShowSixDifferentIcons() {
        val atlas = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().resources, R.drawable.ui_spritesheet)
        val icons = with(BrandishUiAtlas) {
            listOf(
                radialMenuIconCharacter, radialMenuIconInventory, radialMenuIconEquipment,
                radialMenuIconQuest, radialMenuIconCodex, radialMenuIconSettings
            )
        }
        val pictures = icons.map { icon ->
            IntArray(icon.width * icon.height).also { atlas.getPixels(it, 0, icon.width, icon.x, icon.y, icon.width, icon.height) }.toList()
        }
        // In an ARGB pixel, it ushr 24 is the alpha byte. A rectangle whose pixels all have zero
        // alpha is dropped, and identical rectangles collapse into one, so any blank or repeated
        // icon brings the count below 6.
        assertEquals(6, pictures.filter { picture -> picture.any { it ushr 24 != 0 } }.distinct().size)
    }
}
