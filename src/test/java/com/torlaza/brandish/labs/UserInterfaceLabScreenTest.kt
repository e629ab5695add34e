/*
 * Opens the UI lab and checks that tapping the middle tab replaces the Body page with the zoomed
 * portrait view. Tabs are found as clickable nodes other than Back, ordered by their left edge,
 * and tapped by coordinate through the root.
 */
package com.torlaza.brandish.labs

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInterfaceLabScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aTabShowsItsPage() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            UserInterfaceLabScreen(onBackClick = {})
        }
        compose.onNodeWithText("Body Page").assertExists()
        // The tabs, left to right: Body, Head, Clothing.
        val tabs = compose.onAllNodes(hasClickAction() and !hasText("Back")).fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.left }
        // fetchSemanticsNodes returns plain nodes with no actions, so the tap is sent through the
        // root at the chosen tab's centre.
        compose.onRoot().performTouchInput { click(tabs[1].boundsInRoot.center) }
        compose.onNodeWithText("Portrait View (Zoomed)").assertExists()
        // The Body page is gone, so a tab swaps the page shown instead of adding to it.
        compose.onNodeWithText("Body Page").assertDoesNotExist()
    }
}
