/*
 * Clicks every button of LabsScreen in turn and checks that each callback recorded its own label,
 * once and in order. Every callback appends a fixed string to one shared list, so crossed or
 * doubled wiring shows up as a mismatch against the label list.
 */
package com.torlaza.brandish.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LabsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eachButtonCallsItsOwnCallback() {
        val opened = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            LabsScreen(
                onWeaponLabClick = { opened += "Weapon Lab" },
                onMapLabClick = { opened += "Map Lab" },
                onPaperDollLabClick = { opened += "Paper Doll Lab" },
                onColorLabClick = { opened += "Color Lab" },
                onUiLabClick = { opened += "UI Lab" },
                onZodiacLabClick = { opened += "Zodiac Lab" },
                onBackClick = { opened += "Back" }
            )
        }
        // The labels are also the button texts, so one list both finds the nodes and states the
        // expected record.
        val labels = listOf("Weapon Lab", "Map Lab", "Paper Doll Lab", "Color Lab", "UI Lab", "Zodiac Lab", "Back")
        labels.forEach { compose.onNodeWithText(it).performClick() }
        // Comparing whole lists catches a missing, extra or reordered call.
        assertEquals(labels, opened)
    }
}
