/*
 * Runs the map lab and the adventure screen against the test game server, with a signed-in session
 * and a faked GPS fix. Before each test the session is cleared and given a fresh token, fine
 * location is granted, and a last known location is set at LAT, LON. The tests then read server
 * state through the API objects and screen state through content descriptions and texts, waiting
 * up to ten seconds for changes that depend on network calls.
 */
package com.torlaza.brandish.screens

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.torlaza.brandish.network.GameServerRule
import com.torlaza.brandish.network.MonsterApi
import com.torlaza.brandish.network.PlayerApi
import com.torlaza.brandish.network.SignApi
import com.torlaza.brandish.player.LocalPlayer
import com.torlaza.brandish.player.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MapLabScreenTest {
    /**
     * order = 0 makes this the outer rule, so the server starts before the compose rule and stops
     * after it.
     */
    @get:Rule(order = 0)
    val server = GameServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The Robolectric application, used for the permission grant, the location service and the
     * user key lookup.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signInAndPlaceTheDevice() {
        // Clears anything an earlier test left in the session before storing the new token.
        Session.clear()
        Session.sessionToken = server.login()
        // Fine location is granted on the shadow application so the screen may read the location
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = LAT; longitude = LON }
        // The shadow location manager hands out this fix as the GPS provider's last known
        // location.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /**
     * Sets composable content on a new activity; the empty compose rule finds whichever activity
     * is composing.
     */
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    /**
     * Markers are counted by content description, which is the monster type or Sign.
     */
    private fun count(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size

    /**
     * Matches by substring, so a longer status line still counts.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * The number of markers shown for the three monster types the tests expect.
     */
    private fun monstersShown() = listOf("goblin_warrior", "hobgoblin_warpriest", "orc_warrior").sumOf(::count)

    /**
     * Polls for up to 10 seconds; waitUntil throws if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    @Test
    fun theMapSendsTheLocationAndShowsTheMonstersSpawnedNearIt() {
        show { MapLabScreen(onBackClick = {}) }
        waitFor { monstersShown() == 3 }

        // The player list holds exactly the faked fix.
        assertEquals(listOf(LAT to LON), PlayerApi.getPlayers().map { it.latitude to it.longitude })
        val monsters = MonsterApi.getMonsters()
        // Every spawned monster lies within 0.002 degrees of it.
        assertTrue(monsters.all { abs(it.latitude - LAT) < 0.002 && abs(it.longitude - LON) < 0.002 })
        // Each type's marker count matches the number of server monsters of that type.
        monsters.groupBy { it.monsterType }.forEach { (type, ofType) -> assertEquals(ofType.size, count(type)) }
    }

    @Test
    fun attackingAMonsterUntilItDiesClearsItAndPutsTheRewardsIntoTheSession() {
        show { MapLabScreen(onBackClick = {}) }
        waitFor { monstersShown() == 3 }
        val before = MonsterApi.getMonsters()

        // Markers may overlap, so the monster that the tap selects is read from the battle panel.
        compose.onAllNodesWithContentDescription(before.first().monsterType)[0].performClick()
        // Reads the battle panel's text, the node containing " HP", to learn the selected
        // monster's hit points.
        val panel = compose.onNodeWithText(" HP", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text]
        // Takes the number between ": " and " HP", so a panel reading "Name: 5 HP" yields 5.
        val hp = panel.single().text.substringAfter(": ").substringBefore(" HP").toInt()
        // One attack per hit point: for hp 3, left runs 2, 1, 0, so the test expects two "Sword
        // hit!" lines and then "Victory!", meaning each attack must remove exactly one point.
        for (left in hp - 1 downTo 0) {
            compose.onNodeWithText("Attack").performClick()
            waitFor { shown(if (left > 0) "Sword hit! $left HP left" else "Victory!") }
        }

        // The killed monster is the one from the earlier list the server no longer returns; single
        // fails if none or more than one vanished.
        val killed = before.single { b -> MonsterApi.getMonsters().none { it.id == b.id } }
        // Its marker is gone and the battle panel with its Attack button has closed.
        assertEquals(2, monstersShown())
        compose.onAllNodesWithText("Attack").assertCountEquals(0)
        // The rewards land in Session: gold equals the kill's reward, and the level stays 1 with
        // 100 XP needed.
        assertEquals(killed.goldReward, Session.gold)
        assertEquals(1, Session.level)
        assertEquals(100, Session.xpNeeded)
        // The victory message is built from the session's XP and the monster's gold reward.
        assertTrue(shown("Victory! +${Session.xp} XP, +${killed.goldReward} gold."))
    }

    @Test
    fun aPlacedSignReopensWithItsMessageAndOnlyItsOwnerMayDeleteIt() {
        // A sign owned by another key is placed 0.0005 degrees north of the player before the
        // screen opens.
        assertTrue(SignApi.createSign(LAT + 0.0005, LON, "Not yours", "user_someone_else"))
        show { MapLabScreen(onBackClick = {}) }
        // Waits for both the sign and the monsters so later counts start from a known state.
        waitFor { count("Sign") == 1 && monstersShown() == 3 }

        // Tap the map up and left of the player, clear of the monsters that spawn around it.
        compose.onNodeWithText("Place Sign").performClick()
        // The tap at 10% of the width and 20% of the height sets where the new sign goes.
        compose.onRoot().performTouchInput { click(Offset(width * 0.1f, height * 0.2f)) }
        // The only text field is the sign's message.
        compose.onNode(hasSetTextAction()).performTextInput("Beware of goblins")
        compose.onNodeWithText("Save Sign").performClick()
        waitFor { count("Sign") == 2 }

        val mine = SignApi.getSigns().single { it.message == "Beware of goblins" }
        // The new sign's owner is this device's LocalPlayer key.
        assertEquals(LocalPlayer.getUserKey(app), mine.ownerUserKey)
        // Higher latitude and lower longitude: the sign landed above and left of the player.
        assertTrue(mine.latitude > LAT && mine.longitude < LON)

        // Index 1 is taken to be the new sign's marker; the message check below confirms it.
        compose.onAllNodesWithContentDescription("Sign")[1].performClick()
        compose.onNodeWithText("Beware of goblins").assertExists()
        // Delete is offered on the owner's sign and removes it from the server.
        compose.onNodeWithText("Delete").performClick()
        waitFor { count("Sign") == 1 }
        assertEquals(listOf("Not yours"), SignApi.getSigns().map { it.message })

        // The remaining sign has another owner key, so its panel shows the message but no Delete.
        compose.onAllNodesWithContentDescription("Sign")[0].performClick()
        compose.onNodeWithText("Not yours").assertExists()
        compose.onAllNodesWithText("Delete").assertCountEquals(0)
    }

    @Test
    fun thePlayerMenuOpensFromTheTopBarAndItsEquipmentPageDrawsTheDoll() {
        // Session values are set before composing so the top bar and the preview read them.
        Session.appearanceJson = """{"hair_style": "buzzcut"}"""
        Session.level = 3
        show { AdventureScreen(onBackClick = {}) }
        compose.onNodeWithText("Lv 3").assertExists()

        // The first preview is the top bar's portrait; clicking it opens the player menu.
        compose.onAllNodesWithContentDescription("Character preview")[0].performClick()
        compose.onNodeWithText("Equipment").performClick()
        compose.onNodeWithText("EQUIPMENT").assertExists()
        // The portrait in the bar and the doll on the page.
        compose.onAllNodesWithContentDescription("Character preview").assertCountEquals(2)
    }

    /**
     * The faked device position shared by the setup and the assertions.
     */
    private companion object {
        const val LAT = 48.85
        const val LON = 2.35
    }
}
