package com.torlaza.brandish.labs

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZodiacLabScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aSignDraggedToTheCentreIsSelectedByATap() {
        var backs = 0
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ZodiacLabScreen(onBackClick = { backs++ })
        }
        // The Conqueror sits 70 dp left of the centre; dragging the sky right brings it within
        // 60 dp, where a tap selects it and the panel names it.
        val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
        compose.onRoot().performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(8f * density, 0.6f * density)) }
            up()
        }
        compose.onRoot().performTouchInput { click(center) }
        compose.onNodeWithText("THE CONQUEROR").assertExists()

        // The panel's Back clears the sign; then the sky's Back leaves the lab.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("THE CONQUEROR").assertDoesNotExist()
        compose.onNodeWithText("Back").performClick()
        assertEquals(1, backs)
    }
}
