/*
 * Renders PaperDollRenderer into a real bitmap and checks single pixels against the palette
 * colours the appearance picked. base is a plain body-1 appearance with no equipment, and each
 * test copies it, adding items or tint overrides. render builds a new ComponentActivity on each
 * call and sets the doll as its content at 128 px. It then draws that view into an ARGB bitmap and
 * returns a lookup from 64 by 64 sprite coordinates to colours.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.torlaza.brandish.graphics.MaterialPalettes
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.palettes.SpritePaletteRegistry
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaperDollRendererTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = RuntimeEnvironment.getApplication()
    private val hair = PaperDollHairCatalog.load(context)
    private val facialHair = PaperDollFacialHairCatalog.load(context)
    private val expressions = PaperDollExpressionCatalog.load(context)
    private val items = PaperDollItemCatalog.load(context)

    private val base = PaperDollAppearance(
        bodyType = PaperDollBodyType.BODY_1,
        skinTone = PaperDollSkinTones.deep,
        expressionStyle = expressions.get("expression1"),
        eyeColor = EyePalettes.violet,
        hairStyle = hair.get("buzzcut"),
        hairColor = HairPalettes.blue,
        facialHairStyle = facialHair.get("none"),
        facialHairColor = HairPalettes.blue,
    )

    /** Draws the doll at 128 px and returns the colour of a sprite pixel (64 x 64 space). */
    private fun render(appearance: PaperDollAppearance): (Int, Int) -> Int {
        // A new activity per call lets one test render two appearances and compare them.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Converting 128 through the current density makes the doll exactly 128 pixels, twice
            // the 64 px sprite, whatever the screen density.
            PaperDollRenderer(appearance, Modifier.size(with(LocalDensity.current) { 128.toDp() }))
        }
        // Waits for composition and layout, so the view has its size before it is drawn.
        compose.waitForIdle()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Each sprite pixel covers 2 by 2 bitmap pixels and the lookup reads the lower-right one,
        // so sprite (32, 30) reads bitmap (65, 61).
        return { x, y -> bitmap.getPixel(2 * x + 1, 2 * y + 1) }
    }

    @Test
    fun keyColoursComeOutInTheChosenSkinHairEyeAndDyeColours() {
        val pixel = render(
            base.copy(
                equippedLegs = items.get("basic_pants"),
                tintOverrides = mapOf(PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride("red"))
            )
        )
        // Skin, hair, eyes and the red-dyed pants each fall on a known sprite pixel, so a wrong
        // palette or a missing tint changes the colour there.
        assertEquals(PaperDollSkinTones.deep.ramp.light, pixel(32, 30))
        assertEquals(HairPalettes.blue.ramp.midDark, pixel(32, 8))
        assertEquals(EyePalettes.violet.color, pixel(28, 13))
        assertEquals(SpritePaletteRegistry.getOrNull("red")!!.midLight, pixel(27, 50))
    }

    @Test
    fun anItemHiddenByAnothersHidesLayersIsNotDrawn() {
        val hat = base.copy(equippedHat = items.get("explorer_hat"))
        // Pixel (32, 2) lies in the hat: it shows the leather colour with the hat alone and is
        // fully transparent, 0, once the cloak hides the hat.
        assertEquals(MaterialPalettes.leather.midLight, render(hat)(32, 2))
        // The hooded cloak hides the hat layer.
        assertEquals(0, render(hat.copy(equippedCloak = items.get("hooded_cloak")))(32, 2))
    }

    @Test
    fun aCloakEffectShimmersOverTheCloaksFrontAndBack() {
        val cloak = base.copy(equippedCloak = items.get("hooded_cloak"))
        val shimmer = cloak.copy(
            tintOverrides = mapOf(PaperDollEquipmentSlot.CLOAK to PaperDollItemTintOverride(effectKey = "fire_shimmer_primary"))
        )
        val plain = render(cloak)
        val shimmering = render(shimmer)
        // The hood's rim is on the front layer only, the cape's edge on the back layer only.
        assertNotEquals(plain(24, 10), shimmering(24, 10))
        assertNotEquals(plain(21, 48), shimmering(21, 48))
    }
}
