package com.torlaza.brandish

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.screens.CharacterCreationStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Top-level composable. It sets up the remembered state, runs the login and update checks,
// and creates the Google sign-in launcher before drawing the main surface.
@Composable
fun DungeonWorldApp() {
    // Starts in CheckingUpdate, so nothing past the update gate shows until the launch check
    // resolves.
    val startupGate = remember { mutableStateOf(StartupGate.CheckingUpdate) }
    val isLoggedIn = remember { mutableStateOf(false) }
    val currentScreen = remember { mutableStateOf(AppScreen.Login) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val characterName = remember { mutableStateOf("") }
    val characterNameStatus = remember { mutableStateOf<NameStatus?>(null) }
    val canCreateCharacter = remember { mutableStateOf(false) }
    val characterClasses = remember { mutableStateOf<List<CharacterClass>>(emptyList()) }
    val selectedCharacterClass = remember { mutableStateOf<CharacterClass?>(null) }
    val characterCreationStep = remember { mutableStateOf(CharacterCreationStep.Class) }
    val paperDollAppearance = remember { mutableStateOf<PaperDollAppearance?>(null) }
    val selectedZodiacId = remember { mutableStateOf<String?>(null) }
    val selectedBirthDay = remember { mutableIntStateOf(14) }
    val characters = remember { mutableStateOf<List<CharacterSummary>>(emptyList()) }
    val maxCharacterSlots = remember { mutableStateOf(4) }
    val unlockedCharacterSlots = remember { mutableStateOf(2) }
    val charactersLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The cast throws ClassCastException unless this composable is hosted with an Activity
    // context.
    val activity = context as Activity

    // Keyed on the login flag, so this reruns on every change, but the appearance loads only when
    // the flag becomes true.
    LaunchedEffect(isLoggedIn.value) {
        if (isLoggedIn.value) {
            initializeAppearance(scope, paperDollAppearance, context)
        }
    }

    // Remembered so recomposition keeps one manager, which the sign-in callback and content both
    // use.
    val googleAuthManager = remember { GoogleAuthManager(activity) }

    // Check for an update once on launch; a newer version gates startup.
    LaunchedEffect(Unit) {
        val info = withContext(Dispatchers.IO) { fetchUpdateInfo() }
        // Only a latestVersionCode above 5 gates startup; a null result or a lower code goes
        // straight on to the login check.
        if (info != null && info.latestVersionCode > 5) {
            updateInfo.value = info
            // forceUpdate picks a blocking gate; otherwise the update is only offered and startup
            // can go on.
            startupGate.value = if (info.forceUpdate) {
                StartupGate.UpdateRequired
            } else {
                StartupGate.UpdateAvailable
            }
        } else {
            continueAfterUpdateCheck(
                scope = scope,
                startupGate = startupGate,
                context = context,
                isLoggedIn = isLoggedIn,
                currentScreen = currentScreen
            )
        }
    }

    // Keyed on the manager, scope and context, so the callback is rebuilt only when one of these
    // changes.
    val onSignInResult = remember(googleAuthManager, scope, context) {
        { result: ActivityResult ->
            onSignInResult(
                googleAuthManager = googleAuthManager,
                scope = scope,
                context = context,
                isLoggedIn = isLoggedIn,
                startupGate = startupGate,
                currentScreen = currentScreen,
                result = result
            )
        }
    }

    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = onSignInResult
    )

    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        // State is passed as holders rather than values so the content can write back into it.
        dungeonWorldAppContent(googleSignInLauncher, googleAuthManager, scope, context, startupGate, updateInfo, isLoggedIn, currentScreen, charactersLoading, characters, maxCharacterSlots, unlockedCharacterSlots, characterName, characterNameStatus, canCreateCharacter, characterCreationStep, paperDollAppearance, selectedZodiacId, selectedBirthDay, characterClasses, selectedCharacterClass)
    }
}
