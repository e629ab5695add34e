/*
 * Drives MainActivity end to end under Robolectric on a fixed 411 by 891 dp screen, finding and
 * clicking nodes by their visible text. GameServerRule runs as the outer rule, and the empty
 * compose rule works on whatever activity start() builds. Each test begins with Session and
 * SessionStorage cleared, so no login carries over between tests. start() can save a token before
 * the activity launches, and serveUpdate points SERVER_PROPERTY at a GameServerStub reporting
 * version 6, which the @After stops. The helpers wait up to ten seconds for text to appear or
 * vanish, because the app's server calls finish asynchronously.
 */
package com.torlaza.brandish

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.torlaza.brandish.network.CharacterApi
import com.torlaza.brandish.network.GameServerRule
import com.torlaza.brandish.network.SERVER_PROPERTY
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.player.SessionStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.GameServerStub

/** The app as MainActivity starts it, against the stand-in server and the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DungeonWorldAppTest {
    /**
     * The lower order makes this the outer rule, so the server is up before the compose rule
     * starts and is still up until after it finishes.
     */
    @get:Rule(order = 0)
    val server = GameServerRule()

    /**
     * An empty compose rule launches nothing itself; it reaches the activity that start() builds.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private var updateServer: GameServerStub? = null

    @Before
    fun forgetTheSession() {
        // Both the in-memory session and the stored token are wiped; runBlocking waits for the
        // suspending clear to finish before the test body runs.
        Session.clear()
        runBlocking { SessionStorage.clear(app) }
    }

    @After
    fun stopTheUpdateServer() {
        updateServer?.stop()
    }

    /**
     * The token is written before the activity is built, so the app finds it at startup; setup()
     * takes the activity through create, start and resume.
     */
    private fun start(savedToken: String? = null): Activity {
        savedToken?.let { runBlocking { SessionStorage.saveSessionToken(app, it) } }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Points the app at a server whose latest version is 6, above the app's 5. */
    private fun serveUpdate(forced: Boolean) {
        updateServer = GameServerStub(latestVersionCode = 6, forceUpdate = forced)
        // The address returned by start() replaces SERVER_PROPERTY, and the forced-update test
        // builds the expected download URL from that same property.
        System.setProperty(SERVER_PROPERTY, updateServer!!.start())
    }

    /**
     * Fetching all matching nodes returns an empty list instead of failing when nothing matches,
     * which makes it usable as a yes-or-no check.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once the 10 s pass without the text appearing, which fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitUntilGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun savedToken() = runBlocking { SessionStorage.getSessionToken(app) }

    /**
     * Starts the app already logged in with the given token and goes as far as the character list.
     */
    private fun playWith(token: String) {
        start(savedToken = token)
        waitFor("Play Brandish")
        click("Play Brandish")
        waitFor("Select Character")
    }

    @Test
    fun anOptionalUpdateShowsTheDialogAndLaterGoesOnToLogin() {
        serveUpdate(forced = false)
        start()
        waitFor("Update Available")
        // Later closes the dialog; after that the notice is accepted and the Google button is
        // checked to be enabled.
        click("Later")
        waitUntilGone("Update Available")
        click("I Understand")
        compose.onNodeWithText("Continue with Google").assertIsEnabled()
    }

    @Test
    fun anInstalledVersionAsNewAsTheLatestGoesStraightToLogin() {
        // Raises the installed version code to 6, equal to the server's latest, so not even a
        // forced update is offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 6
        serveUpdate(forced = true)
        start()
        waitFor("I Understand")
        assertFalse(shown("Update Available"))
    }

    @Test
    fun aForcedUpdateOffersOnlyTheDownloadAndStays() {
        serveUpdate(forced = true)
        val activity = start()
        waitFor("Update Available")
        // A forced update offers no Later; Download hands off an intent for brandish-6.apk under
        // the server's address.
        assertFalse(shown("Later"))
        click("Download")
        assertEquals("${System.getProperty(SERVER_PROPERTY)}/downloads/brandish-6.apk", shadowOf(activity).nextStartedActivity.dataString)
        // Lets recomposition settle first, so a dialog that closes after Download would already be
        // gone.
        compose.waitForIdle()
        assertTrue(shown("Update Available"))
    }

    @Test
    fun googleSignInReachesModeSelectWithTheTokenSavedAndCopyTokenCopiesIt() {
        val activity = start()
        waitFor("I Understand")
        click("I Understand")
        click("Continue with Google")
        // A cancelled sign-in leaves the login screen as it was.
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // Robolectric records the sign-in intent instead of launching it, so the test answers it
        // by hand through receiveResult.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, cancelled.intent.action)
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, Intent())
        compose.waitForIdle()
        assertNull(Session.sessionToken)

        click("Continue with Google")
        // Session.email and Session.displayName are later asserted to equal these extras.
        val account = Intent().putExtra("sub", "sub-7").putExtra("email", "ann@mail.test").putExtra("name", "Ann")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, account)
        waitFor("Play Brandish")
        assertEquals("ann@mail.test", Session.email)
        assertEquals("Ann", Session.displayName)
        assertNotNull(Session.sessionToken)
        // The issued session token must also be the value persisted in SessionStorage.
        assertEquals(Session.sessionToken, savedToken())

        click("Copy Token")
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(Session.sessionToken, clip.getItemAt(0).text.toString())
    }

    @Test
    fun aSavedTokenTheServerAcceptsSkipsLogin() {
        // server.login() returns a token the server accepts, so startup goes straight to the home
        // screen.
        val token = server.login()
        start(savedToken = token)
        waitFor("Play Brandish")
        assertEquals(token, Session.sessionToken)
    }

    @Test
    fun aSavedTokenTheServerRefusesIsClearedFromStorageAndMemory() {
        // These are set beforehand so the test can show that a refused token clears them as well.
        Session.appearanceJson = "{}"
        Session.equippedItemsJson = "{}"
        start(savedToken = "not-a-session")
        waitFor("Continue with Google")
        assertNull(savedToken())
        assertNull(Session.sessionToken)
        assertNull(Session.appearanceJson)
        assertNull(Session.equippedItemsJson)
    }

    @Test
    fun playListsTheCharactersAndHomeGoesOnAnAdventureAndDeletesThePickedOne() {
        val token = server.login()
        // A character is created on the server before launch, so the list shows it as one of two
        // slots.
        CharacterApi.createCharacter(token, "Bran", 1, "{}", "the_crown", 3)
        playWith(token)
        assertFalse(shown("Preview Missing"))
        assertTrue(shown("1 / 2 Slots"))
        click("Bran")
        waitFor("Character Dashboard")
        assertEquals("Bran", Session.characterName)
        click("Adventure")
        waitFor("Waiting for your location...")
        click("Back")
        waitFor("Character Dashboard")

        // Delete Character asks for confirmation, and Delete confirms it.
        click("Delete Character")
        click("Delete")
        waitFor("0 / 2 Slots")
        assertFalse(shown("Bran"))
        // Deleting the picked character also clears its id, appearance and equipment from Session.
        assertNull(Session.characterId)
        assertNull(Session.appearanceJson)
        assertNull(Session.equippedItemsJson)
    }

    @Test
    fun anEmptySlotOpensTheWizardWhoseCharacterJoinsTheList() {
        playWith(server.login())
        // Every text contains the empty string, so negating hasText with substring matching leaves
        // only clickable nodes that have no text at all; the first of these is taken as the empty
        // slot.
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true))[0].performClick()
        waitFor("Confirm")
        click("Confirm")
        click("Next")
        // The Living Drop sits 412 dp right of the centre and 78 dp below; three drags of the sky
        // up and left lock it, a tap on the centre picks it.
        val density = app.resources.displayMetrics.density
        // Each drag is ten steps of 13.7 dp left and 2.6 dp up, scaled to pixels by the density,
        // so 137 by 26 dp per drag and 411 by 78 dp over three.
        repeat(3) {
            compose.onRoot().performTouchInput {
                down(center)
                repeat(10) { moveBy(Offset(-13.7f * density, -2.6f * density)) }
                up()
            }
        }
        // Advances the test clock a second so anything the drags set in motion runs before the
        // tap.
        compose.mainClock.advanceTimeBy(1000)
        compose.onRoot().performTouchInput { click(center) }
        waitFor("THE LIVING DROP")
        click("Select")
        click("Next")

        val name = compose.onNode(hasSetTextAction())
        // The input is six characters but only two letters, and it still trips the three-character
        // rule, so the name is checked after trimming.
        name.performTextInput("  ab  ")
        assertTrue(shown("Name must be at least 3 characters"))
        // Replacement clears the earlier text instead of appending to it.
        name.performTextReplacement("Bran")
        // Availability is reported asynchronously, hence the wait before Create Character.
        waitFor("✓ Available")
        click("Create Character")
        waitFor("1 / 2 Slots")
        assertTrue(shown("Bran"))
        assertFalse(shown("Preview Missing"))
    }

    @Test
    fun labsOpenEachLabAndBackReturns() {
        start(savedToken = server.login())
        waitFor("Labs & Debug")
        click("Labs & Debug")
        // The Weapon, Map and Paper Doll Labs go back to Labs; the UI and Zodiac Labs and Labs itself to Home.
        fun visit(lab: String, content: String?, backTo: String) {
            // Waiting for the Labs title to disappear confirms that the lab opened before its
            // content is looked for; a null content skips that wait.
            click(lab)
            waitUntilGone("Brandish Labs")
            content?.let { waitFor(it) }
            click("Back")
            waitFor(backTo)
        }
        fun homeToLabs() {
            // From the dashboard, Go Back and then Main Menu lead to the menu where Labs & Debug
            // can be opened again.
            click("Go Back")
            waitFor("Main Menu")
            click("Main Menu")
            click("Labs & Debug")
        }
        visit("Weapon Lab", "Choose Weapon", "Brandish Labs")
        visit("Map Lab", "Waiting for your location...", "Brandish Labs")
        visit("Paper Doll Lab", "Equipment", "Brandish Labs")
        visit("Color Lab", "Sprite Tint Test", "Brandish Labs")
        visit("UI Lab", "Body Page", "Character Dashboard")
        homeToLabs()
        visit("Zodiac Lab", null, "Character Dashboard")
        homeToLabs()
        // Back from Labs itself returns to the dashboard.
        click("Back")
        waitFor("Character Dashboard")
    }
}
