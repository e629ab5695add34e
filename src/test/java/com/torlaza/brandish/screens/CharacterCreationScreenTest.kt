/*
 * Drives CharacterCreationScreen forward through the Class, Appearance, Zodiac, BirthdayDay and
 * Identity steps and back again, with the test holding the screen's state. The step, class,
 * appearance, zodiac sign and birth day live in Compose state that the callbacks write, so each
 * interaction recomposes the screen as a real caller's state would. Plain counters record the
 * random-name, create and leave callbacks. Several controls are reached by their index among
 * clickable nodes or by their position, so the assertions depend on each step's current layout
 * order.
 */
package com.torlaza.brandish.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.StatProfile
import com.torlaza.brandish.network.StatWeights
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CharacterCreationScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds a minimal class result: the id fills every numeric id position, the key feeds the
     * name and description keys, and all classes share one set of stat weights. Tests therefore
     * tell classes apart only by id and key.
     */
    private fun characterClass(id: Int, key: String) = CharacterClassResult(
        id, key, "class_name_$key", "class_description_$key", "WarriorClassIcon", "martial", id,
        StatProfile(id, key, key, StatWeights(20, 20, 15, 15, 15, 15)),
    )

    @Test
    fun wizardWalksEveryStepAndBackWithTheCallbacksState() {
        val context = RuntimeEnvironment.getApplication()
        // A fixed starting look loaded from the catalogs, so the randomize check can compare
        // against it.
        val start = PaperDollAppearance(
            bodyType = PaperDollBodyType.BODY_1,
            skinTone = PaperDollSkinTones.medium,
            expressionStyle = PaperDollExpressionCatalog.load(context).get("expression1"),
            eyeColor = EyePalettes.brown,
            hairStyle = PaperDollHairCatalog.load(context).get("none"),
            hairColor = HairPalettes.all.first(),
            facialHairStyle = PaperDollFacialHairCatalog.load(context).get("none"),
            facialHairColor = HairPalettes.all.first(),
        )
        val classes = listOf(characterClass(1, "fighter"), characterClass(2, "mage"))
        // These are Compose state rather than plain vars because the content lambda reads them, so
        // a write from a callback recomposes the screen with the new value.
        var step by mutableStateOf(CharacterCreationStep.Class)
        var selectedClass by mutableStateOf(classes[0])
        var appearance by mutableStateOf(start)
        var zodiacId by mutableStateOf<String?>(null)
        // Starts at 31 so that one press of the right arrow shows the wrap to 1.
        var birthDay by mutableIntStateOf(31)
        var randomNames = 0
        var creates = 0
        var left = 0

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // onStepBack and onStepNext move by enum ordinal, so the wizard's order follows
            // CharacterCreationStep's declaration order. The skip callbacks do nothing, and onBack
            // only counts, so leaving the first step is seen as left rising to 1.
            CharacterCreationScreen(
                creationStep = step, name = "Hero", nameStatus = "Name available ✓", canCreateCharacter = true,
                classes = classes, selectedClass = selectedClass, appearance = appearance,
                selectedZodiacId = zodiacId, birthDay = birthDay,
                onAppearanceChange = { appearance = it }, onClassChange = { selectedClass = it },
                onZodiacChange = { zodiacId = it }, onBirthDayChange = { birthDay = it },
                onStepBack = { step = CharacterCreationStep.entries[step.ordinal - 1] },
                onStepNext = { step = CharacterCreationStep.entries[step.ordinal + 1] },
                onSkipToClass = {}, onSkipToAppearance = {}, onSkipToZodiac = {}, onSkipToBirthdayDay = {}, onSkipToIdentity = {},
                onNameChange = {}, onBack = { left++ }, onRandomName = { randomNames++ }, onCreateCharacter = { creates++ },
            )
        }

        // Class: the second tile picks the mage, whose details panel shows; Confirm goes on.
        compose.onAllNodes(hasClickAction())[1].performClick()
        // The mage's name appearing shows that the tile click reached onClassChange.
        compose.onNodeWithText("class_name_mage").assertExists()
        assertEquals(classes[1], selectedClass)
        compose.onNodeWithText("Confirm").performClick()
        assertEquals(CharacterCreationStep.Appearance, step)

        // Appearance: the randomize icon (the first clickable) draws a new look, dyes included.
        compose.onAllNodes(hasClickAction())[0].performClick()
        // Lets the randomized appearance reach state before it is compared.
        compose.waitForIdle()
        assertNotEquals(start, appearance)
        // Randomizing sets dye overrides for exactly these three slots.
        assertEquals(
            setOf(PaperDollEquipmentSlot.TORSO, PaperDollEquipmentSlot.LEGS, PaperDollEquipmentSlot.FOOTWEAR),
            appearance.tintOverrides.keys,
        )
        // The tab bar (the three topmost clickables in view) switches the editor: Clothing shows the dyes.
        val tabs = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.height > 0f }.sortedBy { it.boundsInRoot.top }.take(3)
        // Zero-height nodes are dropped so only laid-out controls count; of the three topmost, the
        // one furthest right is Clothing.
        compose.onRoot().performTouchInput { click(tabs.maxBy { it.boundsInRoot.left }.boundsInRoot.center) }
        compose.onNodeWithText("Shirt Dye").assertExists()
        compose.onNodeWithText("Next").performClick()
        assertEquals(CharacterCreationStep.Zodiac, step)

        // Zodiac: the Conqueror sits 70 dp left of the centre; dragging the sky right locks it,
        // a tap on the centre selects it, and Select confirms it.
        val density = context.resources.displayMetrics.density
        // Ten moves of 8 dp drag the sky 80 dp right, past the 70 dp the sign sits left of centre,
        // leaving it 10 dp right of centre and within the 60 dp range.
        compose.onRoot().performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(8f * density, 0.6f * density)) }
            up()
        }
        // Moves the test clock a full second forward so any time-driven motion started by the drag
        // has run before the tap.
        compose.mainClock.advanceTimeBy(1000)
        compose.onRoot().performTouchInput { click(center) }
        compose.waitForIdle()
        // The centre tap reports the sign's id through onZodiacChange.
        assertEquals("the_conqueror", zodiacId)
        compose.onNodeWithText("THE CONQUEROR").assertExists()
        compose.onNodeWithText("Select").performClick()
        // Select advances the step through onStepNext.
        assertEquals(CharacterCreationStep.BirthdayDay, step)

        // Birth day: the right arrow (second clickable) wraps 31 to 1.
        compose.onNodeWithText("Born in THE CONQUEROR").assertExists()
        compose.onAllNodes(hasClickAction())[1].performClick()
        assertEquals(1, birthDay)
        compose.onNodeWithText("Next").performClick()
        assertEquals(CharacterCreationStep.Identity, step)

        // Identity: Randomize asks for a random name, Create Character creates.
        compose.onNodeWithText("Randomize").performClick()
        compose.onNodeWithText("Create Character").performClick()
        // Each button fires its callback once; the name and the creation themselves are left to
        // the caller.
        assertEquals(1, randomNames)
        assertEquals(1, creates)

        // And back: the zodiac panel's Back clears the sign before the sky's Back leaves the step.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Back").performClick()
        assertEquals(CharacterCreationStep.Zodiac, step)
        // With a sign still selected, this Back closes the panel and resets the sign to null but
        // keeps the step.
        compose.onNodeWithText("Back").performClick()
        assertNull(zodiacId)
        // The sky's Back goes to Appearance, and the next Back from Appearance reaches Class.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Back").performClick()
        assertEquals(CharacterCreationStep.Class, step)
        // From Class, Back leaves the wizard through onBack instead of stepping.
        compose.onNodeWithText("Back").performClick()
        assertEquals(1, left)
    }
}
