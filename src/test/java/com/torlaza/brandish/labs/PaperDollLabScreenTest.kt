/*
 * Checks that choosing an item in the paper doll lab's equipment view changes the drawn doll. The
 * test opens the Equipment page, crops the band of the window that holds the 300 dp viewer, clicks
 * the second clickable node, then crops again and compares the two. The crop starts at the title's
 * bottom plus 12 dp, so any layout change above the viewer shifts the sampled band.
 */
package com.torlaza.brandish.labs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
class PaperDollLabScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pickingAnItemRedrawsTheDoll() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PaperDollLabScreen(onBackClick = {}) }
        // Polls for up to 10 seconds until an Equipment text node exists, rather than assuming it
        // appears on first composition.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Equipment").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Equipment").performClick()

        val density = activity.resources.displayMetrics.density
        // Each call redraws the whole window and crops a full-width band from the viewer's top; at
        // density 2 the band is 600 px tall and starts 24 px below the title.
        fun doll(): Bitmap {
            compose.waitForIdle()
            val root = activity.window.decorView
            val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(screen))
            // The doll's 300 dp viewer stands under the title and its 12 dp spacer.
            val top = compose.onNodeWithText("Paper Doll Lab").fetchSemanticsNode().boundsInWindow.bottom + 12 * density
            return Bitmap.createBitmap(screen, 0, top.toInt(), screen.width, (300 * density).toInt())
        }
        val before = doll()
        // The weapon's selector comes first; its right arrow picks the first weapon.
        compose.onAllNodes(hasClickAction())[1].performClick()
        // Confirms the click chose a weapon before comparing pixels, so a failure here points at
        // selection rather than drawing.
        compose.onNodeWithText("Short Sword").assertExists()
        // sameAs compares size, config and pixel data, so any changed pixel in the band makes the
        // bitmaps differ.
        assertFalse(before.sameAs(doll()))
    }
}
