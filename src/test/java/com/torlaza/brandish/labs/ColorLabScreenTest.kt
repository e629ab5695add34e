/*
 * Renders the colour lab in a Robolectric activity, draws the whole window into one bitmap, and
 * checks each variant by reading two pixels near the top of the node whose content description is
 * the variant's name. Node bounds come from the semantics tree in window coordinates, so they
 * index the window-sized bitmap directly. The tall 400 by 1600 dp window is set by the Config
 * qualifier.
 */
package com.torlaza.brandish.labs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes View.draw rasterise real pixels, which getPixel then reads back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
class ColorLabScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun colorLabShowsTheSpriteRecolouredInEachVariant() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ColorLabScreen(onBackClick = {}) }
        // Lets composition and layout settle so the decor view has its size and the semantics
        // bounds are final before drawing.
        compose.waitForIdle()
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // One snapshot serves all five variants, so every check reads the same frame.
        root.draw(Canvas(screen))

        // test_sprite_colors's top band is the darkest magenta key on the left and the darkest cyan
        // key on the right; each variant swaps them for its ramps' first entries.
        val expected = mapOf(
            "Original" to listOf(0xFF800080, 0xFF008080),
            "Fire" to listOf(0xFF5A0000, 0xFF4A2A00),
            "Ice" to listOf(0xFF102050, 0xFF405060),
            "Poison" to listOf(0xFF103000, 0xFF202020),
            "Shadow" to listOf(0xFF100018, 0xFF001820)
        )
        expected.forEach { (name, colours) ->
            val box = compose.onNodeWithContentDescription(name).fetchSemanticsNode().boundsInWindow
            // A sixteenth of the box height stays inside the top band; for a 160 px tall box, y =
            // top + 10.
            val y = (box.top + box.height / 16).toInt()
            // A quarter and three quarters across land in the left and right halves of the band;
            // for a 200 px wide box, x = left + 50 and left + 150.
            val shown = listOf(screen.getPixel((box.left + box.width / 4).toInt(), y), screen.getPixel((box.left + box.width * 3 / 4).toInt(), y))
            // The expected Longs carry the alpha byte, and toInt keeps their low 32 bits to match
            // getPixel's ARGB Int; the variant name is the assertion message.
            assertEquals(name, colours.map { it.toInt() }, shown)
        }
    }
}
