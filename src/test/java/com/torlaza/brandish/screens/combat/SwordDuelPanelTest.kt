package com.torlaza.brandish.screens.combat

import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.SoundPool
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.torlaza.brandish.R
import com.torlaza.brandish.controllers.audio.SfxController
import com.torlaza.brandish.screens.WeaponLabScreen
import com.torlaza.brandish.widgets.combat.FightCountdownOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensorManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// The duel times its windup, swings and counter attack by the wall clock: instrumenting its package
// puts System.currentTimeMillis on Robolectric's clock, which the Compose clock moves.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.torlaza.brandish.screens.combat"])
class SwordDuelPanelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val gyro = SensorBuilder.newBuilder().setType(Sensor.TYPE_GYROSCOPE).build()
    private val accel = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()

    // Each Compose frame (16 ms) also moves Robolectric's clock by 15 ms.
    private fun frames(n: Int) = repeat(n) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.mainClock.advanceTimeBy(16)
    }

    private lateinit var sensors: ShadowSensorManager

    private fun motion(rotation: Float, linear: Float) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, floatArrayOf(rotation, 0f, 0f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, floatArrayOf(linear, 0f, 0f)).build())
    }

    // About 500 ms of motion (over 450 ms of it active), then still until the 500 ms window closes.
    private fun swing() {
        motion(20f, 8f)
        frames(34)
        motion(0f, 0f)
        frames(4)
    }

    @Test
    fun swordDuelCountsDownParriesAndCounterAttacksThroughTheSensors() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        sensors.addSensor(gyro)
        sensors.addSensor(accel)
        val pool = SfxController::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(SfxController) as SoundPool
        var backs = 0
        activity.setContent { WeaponLabScreen(onBackClick = { backs++ }) }
        compose.mainClock.autoAdvance = false

        compose.onNodeWithText("Launch Weapon Mode").performClick()
        frames(2)
        compose.onNodeWithText("Start").performSemanticsAction(SemanticsActions.OnClick)
        frames(2)
        compose.onNodeWithText("Ready?").assertExists()
        frames(44)
        compose.onNodeWithText("Set?").assertExists()
        frames(44)
        compose.onNodeWithText("PARRY!").assertExists()
        // The callout follows; the windup starts once the countdown is over (2750 ms in all).
        frames(85)

        // Default stats: a 3000 ms windup whose parry zone is its last 22 %; the swing ends at ~2.65 s.
        frames(135)
        swing()
        compose.onNodeWithText("Counter attack!", substring = true).assertExists()
        assertTrue(listOf(R.raw.sword_block_1, R.raw.sword_block_2, R.raw.sword_block_3).any { shadowOf(pool).wasResourcePlayed(it) })

        // Stamina starts full, so the first swing hits; the next comes before it has refilled.
        swing()
        assertTrue(listOf(R.raw.sword_1, R.raw.sword_2, R.raw.sword_3).any { shadowOf(pool).wasResourcePlayed(it) })
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sword_fail))
        swing()
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sword_fail))

        // When the counter attack's time runs out, one hit (112 %) deals 4 of the goblin's 20 HP.
        compose.onNodeWithText("Test Goblin: 20 / 20").assertExists()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(13))
        frames(2)
        compose.onNodeWithText("Test Goblin: 16 / 20").assertExists()

        compose.onNodeWithText("Back").performClick()
        frames(2)
        compose.onNodeWithText("Back").performClick()
        frames(2)
        assertEquals(1, backs)
    }

    @Test
    fun aCountdownHandedAShorterListStartsItOver() {
        val messages = mutableStateOf(listOf("Ready?", "Set?", "PARRY!", "Fight!"))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            FightCountdownOverlay(messages.value, onFinished = {})
        }
        compose.mainClock.autoAdvance = false
        // 2240 ms in: the fourth message shows.
        frames(140)
        compose.onNodeWithText("Fight!").assertExists()
        messages.value = listOf("Go!")
        frames(2)
        compose.onNodeWithText("Go!").assertExists()
    }
}
