/*
 * Checks under Robolectric that a BrandishPressableButton drawn from the UI sprite sheet runs
 * onClick once per click and plays one of the two tab navigation sounds. It reads SfxController's
 * private soundPool field by reflection so that Robolectric's SoundPool shadow can report which
 * raw resources were played. If that field is renamed, getDeclaredField throws
 * NoSuchFieldException and the test fails before anything is drawn.
 */
package com.torlaza.brandish.ui.pixel

import android.media.SoundPool
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torlaza.brandish.R
import com.torlaza.brandish.controllers.audio.SfxController
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrandishPressableButtonTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun buttonDrawsFromTheAtlasClicksAndPlaysTheTabSound() {
        // BrandishApplication preloads the effects before any activity starts.
        val pool = SfxController::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(SfxController) as SoundPool?
        assertNotNull(pool)

        var clicks = 0
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            BrandishPressableButton(
                atlasResource = R.drawable.ui_spritesheet,
                text = "Start",
                onClick = { clicks++ },
                onPlaySound = { SfxController.tabNavigation(this) }
            )
        }

        compose.onNodeWithText("Start").performClick()
        // Lets pending Compose work finish before the assertions read the click count and the
        // pool's record of played sounds.
        compose.waitForIdle()

        // Exactly one: a button that fires onClick twice for one tap, or not at all, fails here.
        assertTrue(clicks == 1)
        val shadow = shadowOf(pool)
        // Either sound passes, because the test accepts tab_nav1 or tab_nav2.
        assertTrue(shadow.wasResourcePlayed(R.raw.tab_nav1) || shadow.wasResourcePlayed(R.raw.tab_nav2))
    }
}
