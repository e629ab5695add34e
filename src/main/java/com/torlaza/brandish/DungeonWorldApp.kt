/*
 * Drives the app's Compose root through a startup gate, from the update check to the saved-session
 * check to login, and then routes between screens with an AppScreen value. The root composable
 * remembers every MutableState holder and passes the holders themselves down. The router and the
 * plain helper functions below write to those same objects. Helpers launch coroutines on the
 * remembered scope, move network and disk work to Dispatchers.IO, and copy account and character
 * data into the shared Session object, which later screens read. A second DungeonWorldApp overload
 * takes a GoogleAuthManager and routes by itself through delegated vars instead of the separate
 * router and callbacks.
 */
package com.torlaza.brandish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.pm.PackageInfoCompat
import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import com.torlaza.brandish.labs.ColorLabScreen
import com.torlaza.brandish.labs.PaperDollLabScreen
import com.torlaza.brandish.labs.UserInterfaceLabScreen
import com.torlaza.brandish.labs.ZodiacLabScreen
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.AuthApi
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.player.SessionStorage
import com.torlaza.brandish.screens.AdventureScreen
import com.torlaza.brandish.screens.CharacterCreationScreen
import com.torlaza.brandish.screens.CharacterCreationStep
import com.torlaza.brandish.screens.CharacterScreen
import com.torlaza.brandish.screens.CharacterSelectScreen
import com.torlaza.brandish.screens.HomeScreen
import com.torlaza.brandish.screens.LabsScreen
import com.torlaza.brandish.screens.LoginScreen
import com.torlaza.brandish.screens.MapLabScreen
import com.torlaza.brandish.screens.ModeSelectScreen
import com.torlaza.brandish.screens.WeaponLabScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Top-level composable. It sets up the remembered state, runs the login and update checks,
// and creates the Google sign-in launcher before drawing the main surface.
@Composable
fun DungeonWorldApp() {
    // The gate starts at CheckingUpdate, so the router shows the update status screen until the
    // launch effect below moves it to an update gate or to CheckingSession.
    val startupGate = remember { mutableStateOf(StartupGate.CheckingUpdate) }
    // This flag keys the appearance effect below. continueAfterUpdateCheck and the guest path set
    // it to true, and googleSignIn also receives it.
    val isLoggedIn = remember { mutableStateOf(false) }
    // The router reads this only once the gate is LoggedIn. There, Login is rewritten to
    // ModeSelect, so this starting value never draws the login screen on its own.
    val currentScreen = remember { mutableStateOf(AppScreen.Login) }
    // This holds a value only when the check finds a newer build. Both update gates draw their
    // dialog only while it is non-null.
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    // The name text, its status message and the create-button flag change together. onNameChanged
    // clears the flag on every edit before any check runs.
    val characterName = remember { mutableStateOf("") }
    val characterNameStatus = remember { mutableStateOf("") }
    val canCreateCharacter = remember { mutableStateOf(false) }
    val characterClasses = remember { mutableStateOf<List<CharacterClassResult>>(emptyList()) }
    val selectedCharacterClass = remember { mutableStateOf<CharacterClassResult?>(null) }
    // Creation opens on the Class step. resetCharacterCreationState puts it back there each time a
    // new creation starts.
    val characterCreationStep = remember { mutableStateOf(CharacterCreationStep.Class) }
    // This stays null until initializeAppearance finishes, and while it is null the
    // CharacterCreation branch shows the not-ready text.
    val paperDollAppearance = remember { mutableStateOf<PaperDollAppearance?>(null) }
    val selectedZodiacId = remember { mutableStateOf<String?>(null) }
    // The default of 14 matches the value resetCharacterCreationState writes, so a fresh creation
    // and the first composition agree.
    val selectedBirthDay = remember { mutableIntStateOf(14) }
    val characters = remember { mutableStateOf<List<CharacterListItem>>(emptyList()) }
    // These slot counts are shown until the first successful loadCharacters overwrites them. After
    // a failed load they keep their last values.
    val maxCharacterSlots = remember { mutableStateOf(4) }
    val unlockedCharacterSlots = remember { mutableStateOf(2) }
    val charactersLoading = remember { mutableStateOf(false) }
    // Coroutines launched by the helpers run in this composition-bound scope, so they are
    // cancelled when DungeonWorldApp leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The cast needs the composition host to be an Activity. GoogleAuthManager is built from it.
    val activity = context as Activity

    // The effect restarts each time isLoggedIn changes but builds an appearance only when it is
    // true. initializeAppearance returns at once if one already exists, so logging in again keeps
    // the current appearance.
    LaunchedEffect(isLoggedIn.value) {
        if (isLoggedIn.value) {
            initializeAppearance(scope, paperDollAppearance, context)
        }
    }

    // Remembered, so the same manager builds the sign-in intent and reads its result across
    // recompositions.
    val googleAuthManager = remember { GoogleAuthManager(activity) }

    // Check for an update once on launch; a newer version gates startup.
    LaunchedEffect(Unit) {
        // The check runs off the main thread. A null result counts as "no update" in the test
        // below.
        val info = withContext(Dispatchers.IO) { checkForUpdate() }
        // Only a latestVersionCode above the installed one gates startup; a null result or a code
        // no higher goes straight on to the login check.
        val installedVersionCode =
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        // For example, an installed code of 41 and a latest code of 42 take this branch. A latest
        // code of 41 goes straight to the session check.
        if (info != null && info.latestVersionCode > installedVersionCode) {
            updateInfo.value = info
            // forceUpdate picks the gate. Under UpdateRequired the dialog offers no way to
            // continue.
            startupGate.value = if (info.forceUpdate) {
                StartupGate.UpdateRequired
            } else {
                StartupGate.UpdateAvailable
            }
        } else {
            // With no newer build, the gate goes on to CheckingSession and the saved token is
            // validated.
            continueAfterUpdateCheck(
                scope = scope,
                startupGate = startupGate,
                context = context,
                isLoggedIn = isLoggedIn,
                currentScreen = currentScreen
            )
        }
    }

    // The lambda is rebuilt only if the manager, scope or context change. The state holders it
    // captures are remembered for the whole composition, so capturing them directly stays valid.
    val onSignInResult = remember(googleAuthManager, scope, context) {
        { result: ActivityResult ->
            handleGoogleSignInResult(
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

    // The launcher has to be registered during composition. Each activity result is handed to
    // onSignInResult.
    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = onSignInResult
    )

    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        // Arguments are positional and must follow DungeonWorldAppContent's parameter order. For
        // example, charactersLoading becomes isLoadingCharacters, and maxCharacterSlots becomes
        // maxSlots.
        DungeonWorldAppContent(googleSignInLauncher, googleAuthManager, scope, context, startupGate, updateInfo, isLoggedIn, currentScreen, charactersLoading, characters, maxCharacterSlots, unlockedCharacterSlots, characterName, characterNameStatus, canCreateCharacter, characterCreationStep, paperDollAppearance, selectedZodiacId, selectedBirthDay, characterClasses, selectedCharacterClass)
    }
}

/**
 * Copies the picked list item into Session so that HomeScreen and later screens can read the
 * character without another request.
 */
internal fun applySessionFromCharacter(character: CharacterListItem) {
    Session.characterId = character.id
    Session.characterName = character.name

    Session.classKey = character.classKey
    Session.classDisplayNameKey = character.classNameKey
    Session.classDescriptionKey = character.classDescriptionKey
    Session.classIconSpriteKey = character.classIconSpriteKey

    Session.level = character.level

    Session.appearanceJson = character.appearanceJson
    Session.equippedItemsJson = character.equippedItemsJson

    // xp, gold and baseDamage are not read from the list item. They are set to fixed starting
    // values here, while applySessionFromLogin copies them from the login result.
    Session.xp = 0
    Session.gold = 0

    Session.baseDamage = 1
}

/**
 * Removes the selected character on the server and then refreshes the character list.
 */
internal fun deleteCurrentCharacter(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    currentScreen: MutableState<AppScreen>
) {
    // With no selected character or no session token, this returns before launching anything, and
    // the screen does not change.
    val characterId = Session.characterId ?: return
    val token = Session.sessionToken ?: return

    scope.launch {
        val result = withContext(Dispatchers.IO) {
            deleteCharacterRequest(token, characterId)
        }

        // On success the selected character is cleared from Session before the list reloads.
        // loadCharacters sets its loading flag before the screen switch that follows.
        if (result.success) {
            Session.clearCharacter()
            loadCharacters(
                scope = scope,
                isLoadingCharacters = isLoadingCharacters,
                characters = characters,
                maxSlots = maxSlots,
                unlockedSlots = unlockedSlots
            )
            setCurrentScreen(currentScreen, AppScreen.CharacterSelect)

            Log.d("DW_CHARACTER", "Character deleted successfully.")
        } else {
            // On failure only a log line is written, and the user stays on the current screen with
            // the character still selected.
            Log.e("DW_CHARACTER", "Failed to delete character: ${result.error}")
        }
    }
}

/**
 * Clears everything from the last creation attempt and starts building a fresh default appearance.
 */
internal fun resetCharacterCreationState(
    characterName: MutableState<String>,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>,
    characterCreationStep: MutableState<CharacterCreationStep>,
    appearance: MutableState<PaperDollAppearance?>,
    selectedZodiacId: MutableState<String?>,
    birthDay: MutableIntState,
    scope: CoroutineScope,
    context: Context
) {
    setCharacterName(characterName, "")
    setNameStatus(nameStatus, "")
    setCanCreateCharacter(canCreateCharacter, false)
    setCharacterCreationStep(characterCreationStep, CharacterCreationStep.Class)
    // The appearance has to be nulled first. initializeAppearance returns early while a value
    // exists, so skipping this would keep the previous attempt's look.
    setAppearance(appearance, null)
    setSelectedZodiacId(selectedZodiacId, null)
    // 14 matches the remembered default in the first DungeonWorldApp.
    setBirthDay(birthDay, 14)
    initializeAppearance(
        scope = scope,
        appearance = appearance,
        context = context
    )
}

/**
 * Fetches the class list for the creation screen and preselects one class.
 */
internal fun loadCharacterClasses(
    scope: CoroutineScope,
    characterClasses: MutableState<List<CharacterClassResult>>,
    selectedCharacterClass: MutableState<CharacterClassResult?>
) {
    scope.launch {
        // The token is read inside the coroutine. Without one, the class list and selection are
        // left as they were.
        val token = Session.sessionToken ?: return@launch

        val result = withContext(Dispatchers.IO) {
            // This resolves to the overload that takes a token String, not to this function, and
            // it runs on IO.
            loadCharacterClasses(token)
        }

        if (result.success) {
            // Example of the preselect: [mage, fighter] picks fighter, and [mage, rogue] picks
            // mage. An empty list selects null, which leaves CharacterCreation on its not-ready
            // text.
            setCharacterClasses(characterClasses, result.classes)
            // Preselect the fighter class, or the first class if there is none.
            setSelectedCharacterClass(
                selectedCharacterClass,
                result.classes.firstOrNull { it.classKey == "fighter" }
                    ?: result.classes.firstOrNull()
            )
        } else {
            // The previous classes and selection stay in place when loading fails.
            Log.e("DW_CHARACTER", "Failed to load classes: ${result.error}")
        }
    }
}

/**
 * Runs the saved-session check that follows the update check, or follows "Later" on an optional
 * update.
 */
internal fun continueAfterUpdateCheck(
    scope: CoroutineScope,
    startupGate: MutableState<StartupGate>,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    currentScreen: MutableState<AppScreen>
) {
    // The gate is set synchronously, before the coroutine starts, so the router shows "Signing you
    // in..." while the token is read.
    setStartupGate(startupGate, StartupGate.CheckingSession)

    scope.launch {
        val token = SessionStorage.getSessionToken(context)

        Log.d(
            "DW_AUTH",
            "Checking for saved token: ${if (token != null) "FOUND" else "NOT FOUND"}"
        )

        // A null or blank token skips validation and shows the login screen.
        if (token.isNullOrBlank()) {
            setStartupGate(startupGate, StartupGate.ReadyForLogin)
            return@launch
        }

        val result = withContext(Dispatchers.IO) {
            validateSavedSession(token)
        }

        // On success Session is filled before the gate and screen change, so ModeSelect composes
        // with the session token already set. Setting isLoggedIn also starts the appearance
        // effect.
        if (result.success) {
            applySessionFromLogin(result)
            setLoggedIn(isLoggedIn, true)
            setStartupGate(startupGate, StartupGate.LoggedIn)
            setCurrentScreen(currentScreen, AppScreen.ModeSelect)
            Log.d("DW_AUTH", "Saved session validated.")
        } else {
            // Both the stored token and the in-memory Session are cleared, so a token that failed
            // validation is not tried again on the next launch.
            SessionStorage.clear(context)
            Session.clear()
            Log.e("DW_AUTH", "Saved session invalid: ${result.error}. Cleared local session.")
            setStartupGate(startupGate, StartupGate.ReadyForLogin)
        }
    }
}

/**
 * A blank URL does nothing. Otherwise an ACTION_VIEW intent for the URL is started from the
 * Activity, and whichever app handles that URL opens it.
 */
internal fun openUpdateDownload(context: Context, update: UpdateInfo) {
    if (update.apkUrl.isBlank()) return

    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(update.apkUrl)
    )

    (context as Activity).startActivity(intent)
}

/**
 * Turns the sign-in activity result into a login through googleSignIn.
 */
fun handleGoogleSignInResult(
    googleAuthManager: GoogleAuthManager,
    scope: CoroutineScope,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    startupGate: MutableState<StartupGate>,
    currentScreen: MutableState<AppScreen>,
    result: ActivityResult
) {
    // The result data may be null, for example when the user cancels. The manager gets it as is.
    val idToken = googleAuthManager.getIdTokenFromResult(result.data)

    // Without an ID token nothing changes, so the gate stays ReadyForLogin and the button can be
    // pressed again.
    if (idToken != null) {
        scope.launch {
            googleSignIn(
                idToken = idToken,
                context = context,
                isLoggedInState = isLoggedIn,
                startupGateState = startupGate,
                currentScreenState = currentScreen
            )
        }
    }
}

// Routes the startup gate and, once logged in, the current app screen.
@Composable
fun DungeonWorldAppContent(
    googleSignInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    googleAuthManager: GoogleAuthManager,
    scope: CoroutineScope,
    context: Context,
    startupGate: MutableState<StartupGate>,
    updateInfo: MutableState<UpdateInfo?>,
    isLoggedIn: MutableState<Boolean>,
    currentScreen: MutableState<AppScreen>,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    characterName: MutableState<String>,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>,
    characterCreationStep: MutableState<CharacterCreationStep>,
    appearance: MutableState<PaperDollAppearance?>,
    selectedZodiacId: MutableState<String?>,
    birthDay: MutableIntState,
    characterClasses: MutableState<List<CharacterClassResult>>,
    selectedCharacterClass: MutableState<CharacterClassResult?>,
) {
    // Only the LoggedIn gate reaches the screen router. Every other gate draws a status screen or
    // a login screen, possibly with a dialog on top.
    when (startupGate.value) {
        StartupGate.CheckingUpdate -> StartupStatusScreen(
            message = "Checking for updates...",
        )

        StartupGate.CheckingSession -> StartupStatusScreen(
            message = "Signing you in...",
        )

        // The login screen is drawn disabled behind the optional-update dialog. "Later" runs the
        // session check, and "Download" opens the APK URL.
        StartupGate.UpdateAvailable -> {
            LoginScreen(
                onGoogleLoginClick = {},
                onGuestClick = {},
                enabled = false,
            )
            // If updateInfo is null, only the disabled login screen shows and there is no way
            // forward.
            updateInfo.value?.let { info ->
                UpdateDialog(
                    update = info,
                    forceUpdate = false,
                    onDownloadClick = { onUpdateAvailableOpenStore(info, context) },
                    onContinueClick = { onUpdateAvailableDismiss(scope, startupGate, context, isLoggedIn, currentScreen) },
                )
            }
        }

        // The forced-update dialog has an empty continue callback, and UpdateDialog ignores
        // outside dismissal when forceUpdate is true.
        StartupGate.UpdateRequired -> {
            LoginScreen(
                onGoogleLoginClick = {},
                onGuestClick = {},
                enabled = false,
            )
            updateInfo.value?.let { info ->
                UpdateDialog(
                    update = info,
                    forceUpdate = true,
                    onDownloadClick = { onUpdateRequiredOpenStore(info, context) },
                    onContinueClick = {},
                )
            }
        }

        // Google login launches the sign-in intent. The guest path logs in without setting a
        // session token.
        StartupGate.ReadyForLogin -> LoginScreen(
            onGoogleLoginClick = { onReadySignIn(googleSignInLauncher, googleAuthManager) },
            onGuestClick = { onReadyContinue(isLoggedIn, startupGate, currentScreen) },
        )

        StartupGate.LoggedIn -> when (currentScreen.value) {
            // This writes state during composition. Login is not drawn while logged in; the write
            // triggers another pass that draws ModeSelect.
            AppScreen.Login -> {
                currentScreen.value = AppScreen.ModeSelect
            }

            AppScreen.ModeSelect -> ModeSelectScreen(
                sessionToken = Session.sessionToken,
                onPlayClick = { onModeSelectCharacters(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen) },
                onLabsClick = { onModeSelectLabs(currentScreen) },
            )

            AppScreen.CharacterSelect -> {
                // loadCharacters sets this flag before the screen switch, so the first frame here
                // is the spinner and not an empty list.
                if (isLoadingCharacters.value) {
                    Surface(modifier = Modifier.fillMaxSize(), content = loadingContent())
                } else {
                    CharacterSelectScreen(
                        characters = characters.value,
                        unlockedSlots = unlockedSlots.value,
                        maxSlots = maxSlots.value,
                        onCharacterSelected = { onCharacterPicked(currentScreen, it) },
                        onCreateNewClick = { onCharacterCreateStart(characterName, nameStatus, canCreateCharacter, characterCreationStep, appearance, selectedZodiacId, birthDay, scope, context, currentScreen, characterClasses, selectedCharacterClass) },
                        onBackClick = { onCharacterSelectBack(currentScreen) },
                    )
                }
            }

            // Both values are filled asynchronously after creation starts, so the first frames
            // after "Create new" usually land on the not-ready text.
            AppScreen.CharacterCreation -> {
                val selectedClass = selectedCharacterClass.value
                val currentAppearance = appearance.value
                if (selectedClass == null || currentAppearance == null) {
                    Surface(modifier = Modifier.fillMaxSize(), content = creationNotReadyContent())
                } else {
                    CharacterCreationScreen(
                        creationStep = characterCreationStep.value,
                        name = characterName.value,
                        nameStatus = nameStatus.value,
                        canCreateCharacter = canCreateCharacter.value,
                        classes = characterClasses.value,
                        selectedClass = selectedClass,
                        appearance = currentAppearance,
                        selectedZodiacId = selectedZodiacId.value,
                        birthDay = birthDay.intValue,
                        onAppearanceChange = { onAppearanceChanged(appearance, it) },
                        onClassChange = { onCharacterClassChanged(selectedCharacterClass, it) },
                        onZodiacChange = { onZodiacChanged(selectedZodiacId, it) },
                        onBirthDayChange = { onBirthDayChanged(birthDay, it) },
                        onStepBack = { onStepBack(characterCreationStep) },
                        onStepNext = { onStepForward(characterCreationStep) },
                        onSkipToClass = { onSkipToClass(characterCreationStep) },
                        onSkipToAppearance = { onSkipToAppearance(characterCreationStep) },
                        onSkipToZodiac = { onSkipToZodiac(characterCreationStep) },
                        onSkipToBirthdayDay = { onSkipToBirthdayDay(characterCreationStep) },
                        onSkipToIdentity = { onSkipToIdentity(characterCreationStep) },
                        onNameChange = { onNameChanged(scope, characterName, canCreateCharacter, nameStatus, it) },
                        onBack = { onCreationCancel(currentScreen) },
                        onRandomName = { onRandomName(scope, characterName, nameStatus, canCreateCharacter) },
                        onCreateCharacter = { onFinishCreation(scope, selectedCharacterClass, selectedZodiacId, canCreateCharacter, nameStatus, characterName, appearance, birthDay, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen) },
                    )
                }
            }

            // The fallback name is used when Session holds no character name.
            AppScreen.Home -> HomeScreen(
                characterName = Session.characterName ?: "Unknown Hero",
                onAdventureClick = { onHomeAdventure(currentScreen) },
                onBackClick = { onHomeBack(currentScreen) },
                onConfirmDelete = {
                    onHomeDeleteCharacter(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen)
                },
            )

            AppScreen.Labs -> LabsScreen(
                onWeaponLabClick = { onLabsWeaponLab(currentScreen) },
                onMapLabClick = { onLabsMapLab(currentScreen) },
                onColorLabClick = { onLabsColorLab(currentScreen) },
                onPaperDollLabClick = { onLabsPaperDollLab(currentScreen) },
                onUiLabClick = { onLabsUiLab(currentScreen) },
                onZodiacLabClick = { onLabsZodiacLab(currentScreen) },
                onBackClick = { onLabsBack(currentScreen) },
            )

            AppScreen.WeaponLab -> WeaponLabScreen(
                onBackClick = { onWeaponLabBack(currentScreen) },
            )

            AppScreen.MapLab -> MapLabScreen(
                onBackClick = { onMapLabBack(currentScreen) },
            )

            AppScreen.SpriteTintLab -> ColorLabScreen(
                onBackClick = { onColorLabBack(currentScreen) },
            )

            AppScreen.PaperDollLab -> PaperDollLabScreen(
                onBackClick = { onPaperDollLabBack(currentScreen) },
            )

            AppScreen.UserInterfaceLab -> UserInterfaceLabScreen(
                onBackClick = { onUserInterfaceLabBack(currentScreen) },
            )

            AppScreen.ZodiacLab -> ZodiacLabScreen(
                onBackClick = { onZodiacLabBack(currentScreen) },
            )

            AppScreen.Character -> CharacterScreen(
                onBackClick = { onCharacterBack(currentScreen) },
            )

            AppScreen.Inventory -> InventoryScreen(
                onBackClick = { onInventoryBack(currentScreen) },
            )

            AppScreen.Adventure -> AdventureScreen(
                onBackClick = { onAdventureBack(currentScreen) },
            )
        }
    }
}

// The router's callbacks.

private fun onUpdateAvailableOpenStore(update: UpdateInfo, context: Context) = openUpdateDownload(context, update)

/**
 * The forced and optional dialogs both open the same download.
 */
private fun onUpdateRequiredOpenStore(update: UpdateInfo, context: Context) = openUpdateDownload(context, update)

/**
 * "Later" on an optional update runs the same session check as the no-update path.
 */
private fun onUpdateAvailableDismiss(
    scope: CoroutineScope,
    startupGate: MutableState<StartupGate>,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    currentScreen: MutableState<AppScreen>
) = continueAfterUpdateCheck(scope, startupGate, context, isLoggedIn, currentScreen)

/**
 * Starts Google sign-in. The result comes back through the launcher to handleGoogleSignInResult.
 */
private fun onReadySignIn(
    googleSignInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    googleAuthManager: GoogleAuthManager
) = googleSignInLauncher.launch(googleAuthManager.getSignInIntent())

/**
 * Guest entry: no token is stored in Session. A later loadCharacters then finds a null token,
 * clears its loading flag and keeps the previous list.
 */
private fun onReadyContinue(
    isLoggedIn: MutableState<Boolean>,
    startupGate: MutableState<StartupGate>,
    currentScreen: MutableState<AppScreen>
) {
    setLoggedIn(isLoggedIn, true)
    setStartupGate(startupGate, StartupGate.LoggedIn)
    setCurrentScreen(currentScreen, AppScreen.ModeSelect)
}

// Loading starts before the switch, so CharacterSelect opens with the loading flag already set.
private fun onModeSelectCharacters(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    currentScreen: MutableState<AppScreen>
) {
    loadCharacters(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots)
    setCurrentScreen(currentScreen, AppScreen.CharacterSelect)
}

private fun onModeSelectLabs(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Labs)

/**
 * Returns a composable lambda so it can be passed straight as Surface content.
 */
private fun loadingContent(): @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Session is filled before the switch, so HomeScreen reads the picked character's name on its
 * first frame.
 */
private fun onCharacterPicked(currentScreen: MutableState<AppScreen>, character: CharacterListItem) {
    applySessionFromCharacter(character)
    setCurrentScreen(currentScreen, AppScreen.Home)
}

private fun onCharacterCreateStart(
    characterName: MutableState<String>,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>,
    characterCreationStep: MutableState<CharacterCreationStep>,
    appearance: MutableState<PaperDollAppearance?>,
    selectedZodiacId: MutableState<String?>,
    birthDay: MutableIntState,
    scope: CoroutineScope,
    context: Context,
    currentScreen: MutableState<AppScreen>,
    characterClasses: MutableState<List<CharacterClassResult>>,
    selectedCharacterClass: MutableState<CharacterClassResult?>
) {
    // The order is reset, then switch, then load. The reset and the class load each launch their
    // own coroutine, so the screen shows the not-ready text until both finish.
    resetCharacterCreationState(
        characterName, nameStatus, canCreateCharacter, characterCreationStep, appearance, selectedZodiacId,
        birthDay, scope, context
    )
    setCurrentScreen(currentScreen, AppScreen.CharacterCreation)
    loadCharacterClasses(scope, characterClasses, selectedCharacterClass)
}

private fun onCharacterSelectBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.ModeSelect)

/**
 * Shown while the selected class or the appearance is still null.
 */
private fun creationNotReadyContent(): @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("Character creation is not ready.")
    }
}

private fun onAppearanceChanged(appearance: MutableState<PaperDollAppearance?>, value: PaperDollAppearance) =
    setAppearance(appearance, value)

private fun onCharacterClassChanged(
    selectedCharacterClass: MutableState<CharacterClassResult?>,
    value: CharacterClassResult
) = setSelectedCharacterClass(selectedCharacterClass, value)

private fun onZodiacChanged(selectedZodiacId: MutableState<String?>, value: String?) = setSelectedZodiacId(selectedZodiacId, value)

private fun onBirthDayChanged(birthDay: MutableIntState, value: Int) = setBirthDay(birthDay, value)

// Previous and next step in CharacterCreationStep's order; the skips go straight to one step.
internal fun onStepBack(step: MutableState<CharacterCreationStep>) =
    setCharacterCreationStep(step, CharacterCreationStep.entries[maxOf(step.value.ordinal - 1, 0)])

/**
 * Both step moves clamp at the ends of CharacterCreationStep.entries. Forward on the last entry
 * stays put, and back on entry 0 stays at entry 0.
 */
internal fun onStepForward(step: MutableState<CharacterCreationStep>) =
    setCharacterCreationStep(step, CharacterCreationStep.entries[minOf(step.value.ordinal + 1, CharacterCreationStep.entries.lastIndex)])

private fun onSkipToClass(step: MutableState<CharacterCreationStep>) = setCharacterCreationStep(step, CharacterCreationStep.Class)
private fun onSkipToAppearance(step: MutableState<CharacterCreationStep>) = setCharacterCreationStep(step, CharacterCreationStep.Appearance)
private fun onSkipToZodiac(step: MutableState<CharacterCreationStep>) = setCharacterCreationStep(step, CharacterCreationStep.Zodiac)
private fun onSkipToBirthdayDay(step: MutableState<CharacterCreationStep>) = setCharacterCreationStep(step, CharacterCreationStep.BirthdayDay)
private fun onSkipToIdentity(step: MutableState<CharacterCreationStep>) = setCharacterCreationStep(step, CharacterCreationStep.Identity)

// A name shorter than 3 characters after trimming is refused without a request; creation stays off
// until a server check of the new name turns it on.
private fun onNameChanged(
    scope: CoroutineScope,
    characterName: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>,
    nameStatus: MutableState<String>,
    newName: String
) {
    setCharacterName(characterName, newName)
    // Approval is dropped before any check, so a name that was accepted earlier cannot enable
    // creation for a newly typed name.
    setCanCreateCharacter(canCreateCharacter, false)
    // Example: "  ab " trims to 2 characters and is refused. "abc" starts a check, and the
    // untrimmed text is what gets sent.
    if (newName.trim().length < 3) {
        setNameStatus(nameStatus, "Name must be at least 3 characters")
    } else {
        setNameStatus(nameStatus, "Checking...")
        // Each edit of three or more characters launches its own check coroutine, which writes the
        // status and the create flag when it finishes.
        scope.launch { checkNameAvailability(newName, nameStatus, canCreateCharacter) }
    }
}

/**
 * This writes Login. While the gate is LoggedIn, the router rewrites Login to ModeSelect, so
 * cancelling lands on ModeSelect.
 */
private fun onCreationCancel(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Login)

// Asks the server for a name and checks it.
private fun onRandomName(
    scope: CoroutineScope,
    characterName: MutableState<String>,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>
) {
    // requestRandomName receives the name, status and flag holders, so it can fill in and judge
    // the new name.
    scope.launch { requestRandomName(characterName, nameStatus, canCreateCharacter) }
}

/**
 * Hands every creation holder, plus the list and screen holders, to createCharacterAction so it
 * can refresh the list and move screens afterwards.
 */
private fun onFinishCreation(
    scope: CoroutineScope,
    selectedCharacterClass: MutableState<CharacterClassResult?>,
    selectedZodiacId: MutableState<String?>,
    canCreateCharacter: MutableState<Boolean>,
    nameStatus: MutableState<String>,
    characterName: MutableState<String>,
    appearance: MutableState<PaperDollAppearance?>,
    birthDay: MutableIntState,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    currentScreen: MutableState<AppScreen>
) {
    // Launched so the suspend action runs without blocking the click handler.
    scope.launch {
        createCharacterAction(
            selectedCharacterClass, selectedZodiacId, canCreateCharacter, nameStatus, characterName, appearance,
            birthDay, scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen
        )
    }
}

/**
 * Adventure's back button returns to Home.
 */
private fun onHomeAdventure(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Adventure)

/**
 * Home's back button returns to CharacterSelect without reloading the list.
 */
private fun onHomeBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.CharacterSelect)

// Deletes the current character and reloads the list.
private fun onHomeDeleteCharacter(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    currentScreen: MutableState<AppScreen>
) = deleteCurrentCharacter(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen)

/**
 * Each lab button writes one AppScreen value. Note that the color lab maps to SpriteTintLab.
 */
private fun onLabsWeaponLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.WeaponLab)
private fun onLabsMapLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.MapLab)
private fun onLabsColorLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.SpriteTintLab)
private fun onLabsPaperDollLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.PaperDollLab)
private fun onLabsUiLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.UserInterfaceLab)
private fun onLabsZodiacLab(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.ZodiacLab)

/**
 * Back targets differ between labs: the weapon, map, color and paper-doll labs return to Labs,
 * while the Labs screen and the UI and zodiac labs return to Home.
 */
private fun onLabsBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)
private fun onWeaponLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Labs)
private fun onMapLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Labs)
private fun onColorLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Labs)
private fun onPaperDollLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Labs)
private fun onUserInterfaceLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)
private fun onZodiacLabBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)
private fun onCharacterBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)
private fun onInventoryBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)
private fun onAdventureBack(currentScreen: MutableState<AppScreen>) = setCurrentScreen(currentScreen, AppScreen.Home)

// One-line setters of the root's state holders.
private fun setCurrentScreen(currentScreen: MutableState<AppScreen>, value: AppScreen) { currentScreen.value = value }
private fun setStartupGate(startupGate: MutableState<StartupGate>, value: StartupGate) { startupGate.value = value }
private fun setLoggedIn(isLoggedIn: MutableState<Boolean>, value: Boolean) { isLoggedIn.value = value }
private fun setCharacterName(characterName: MutableState<String>, value: String) { characterName.value = value }
private fun setNameStatus(nameStatus: MutableState<String>, value: String) { nameStatus.value = value }
private fun setCanCreateCharacter(canCreateCharacter: MutableState<Boolean>, value: Boolean) { canCreateCharacter.value = value }
private fun setCharacterCreationStep(step: MutableState<CharacterCreationStep>, value: CharacterCreationStep) { step.value = value }
private fun setAppearance(appearance: MutableState<PaperDollAppearance?>, value: PaperDollAppearance?) { appearance.value = value }
private fun setSelectedZodiacId(selectedZodiacId: MutableState<String?>, value: String?) { selectedZodiacId.value = value }
private fun setBirthDay(birthDay: MutableIntState, value: Int) { birthDay.intValue = value }
private fun setCharacterClasses(characterClasses: MutableState<List<CharacterClassResult>>, value: List<CharacterClassResult>) {
    characterClasses.value = value
}
private fun setSelectedCharacterClass(selected: MutableState<CharacterClassResult?>, value: CharacterClassResult?) {
    selected.value = value
}

/**
 * A full-screen column, centred vertically and aligned to the start edge, with the title, a
 * spinner and the given message.
 */
@Composable
internal fun StartupStatusScreen(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Brandish",
            style = MaterialTheme.typography.headlineLarge
        )

        Spacer(modifier = Modifier.height(16.dp))

        CircularProgressIndicator()

        Spacer(modifier = Modifier.height(16.dp))

        Text(text = message)
    }
}

/**
 * Shared by both update gates and both DungeonWorldApp overloads. forceUpdate decides whether the
 * dialog can be left.
 */
@Composable
internal fun UpdateDialog(
    update: UpdateInfo,
    forceUpdate: Boolean,
    onDownloadClick: () -> Unit,
    onContinueClick: () -> Unit
) {
    AlertDialog(
        onDismissRequest = {
            if (!forceUpdate) {
                // An outside tap or a back press counts as "Later" only for an optional update.
                // For a forced update it does nothing.
                onContinueClick()
            }
        },
        title = {
            Text("Update Available")
        },
        text = {
            Text(
                text = buildString {
                    append("A new Brandish build is available.\n\n")
                    // The version name and release notes come from UpdateInfo and are shown as
                    // they are.
                    append("Version: ${update.versionName}\n\n")
                    append(update.releaseNotes)
                }
            )
        },
        confirmButton = {
            Button(onClick = onDownloadClick) {
                Text("Download")
            }
        },
        dismissButton = {
            // A forced update offers no way to skip it
            if (!forceUpdate) {
                OutlinedButton(onClick = onContinueClick) {
                    Text("Later")
                }
            }
        }
    )
}

@Composable
fun InventoryScreen(onBackClick: () -> Unit) {
    TODO("Not yet implemented")
}

@Composable
fun CharacterScreen(
    onBackClick: () -> Unit
) {
}

// Decodes the payload segment of the token; the signature is not checked.
fun decodeGoogleIdToken(idToken: String): JSONObject {
    val parts = idToken.split(".")
    // A token must have at least two dot-separated parts. For "a.b.c", the middle part "b" is
    // decoded.
    if (parts.size < 2) {
        throw IllegalArgumentException("Invalid Google ID token")
    }

    val payload = parts[1]
    // The payload is decoded with the URL-safe alphabet and no padding. Bad Base64 throws
    // IllegalArgumentException, and text that is not JSON makes JSONObject throw JSONException.
    val decodedBytes = Base64.decode(
        payload,
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    )
    val decodedJson = String(decodedBytes, Charsets.UTF_8)

    return JSONObject(decodedJson)
}

/**
 * Builds a starting appearance from the loaded catalogs and stores it in the given holder.
 */
internal fun initializeAppearance(
    scope: CoroutineScope,
    appearance: MutableState<PaperDollAppearance?>,
    context: Context
) {
    // An existing appearance is kept, which is why resetCharacterCreationState nulls it before
    // calling this.
    if (appearance.value != null) return

    // The four catalogs load one after another, each on IO. Any exception, including first() on an
    // empty style list, is caught below and leaves the appearance null.
    scope.launch {
        try {
            // Load catalogs
            val hairCatalog = withContext(Dispatchers.IO) {
                loadHairCatalog(context)
            }

            val facialHairCatalog = withContext(Dispatchers.IO) {
                loadFacialHairCatalog(context)
            }

            val expressionCatalog = withContext(Dispatchers.IO) {
                loadExpressionCatalog(context)
            }

            val itemCatalog = withContext(Dispatchers.IO) {
                loadItemCatalog(context)
            }

            // Randomize the outfit dye colors.
            val bodyType = PaperDollBodyType.BODY_1
            // Each outfit piece draws its dye key independently, so two or all three may get the
            // same color.
            val shirtColor = DyePalettes.All.random().key
            val pantsColor = DyePalettes.All.random().key
            val shoesColor = DyePalettes.All.random().key
            val skinTone = PaperDollSkinTones.medium

            // Hair: the "none" style, else the first one
            val hairStyle = hairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: hairCatalog.forBodyType(bodyType).first()
            // Hair, facial hair and eyes all use palettes looked up by the key "brown".
            val hairPalette = HairPalettes.get("brown")
            
            // Facial hair: the "none" style, else the first one
            val facialHairStyle = facialHairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: facialHairCatalog.forBodyType(bodyType).first()
            val facialHairPalette = HairPalettes.get("brown")
            
            // Expression: the first one for the body type
            val expressionStyle = expressionCatalog.forBodyType(bodyType).first()
            val eyePalette = EyePalettes.get("brown")
            
            // Equipment: basic pants, shirt and shoes
            val pantsStyle = itemCatalog.get("basic_pants")
            val topStyle = itemCatalog.get("basic_shirt")
            val shoesStyle = itemCatalog.get("shoes_sneakers")

            // The tints map each worn slot to its random dye key, so the torso, legs and footwear
            // can each get their own color.
            val itemTints: Map<PaperDollEquipmentSlot, PaperDollItemTintOverride> = mapOf(
                PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(shirtColor),
                PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride(pantsColor),
                PaperDollEquipmentSlot.FOOTWEAR to PaperDollItemTintOverride(shoesColor)
            )

            val result = PaperDollAppearance(
                bodyType = bodyType,
                skinTone = skinTone,
                expressionStyle = expressionStyle,
                eyeColor = eyePalette,
                hairStyle = hairStyle,
                hairColor = hairPalette,
                facialHairStyle = facialHairStyle,
                facialHairColor = facialHairPalette,
                // Equipment
                equippedLegs = pantsStyle,
                equippedTorso = topStyle,
                equippedFootwear = shoesStyle,
                tintOverrides = itemTints
            )
            
            // The value is assigned after the IO work returns, on the scope's dispatcher, which
            // makes the router recompose the creation screen.
            appearance.value = result
        } catch (e: Exception) {
            Log.e("DW_APP", "Error initializing appearance", e)
        }
    }
}

/**
 * Fetches the account's characters and slot counts into the holders.
 */
internal fun loadCharacters(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>
) {
    // The flag is set synchronously, before launching, so a caller that switches screens right
    // after this sees the spinner on its first frame.
    isLoadingCharacters.value = true
    scope.launch {
        // The token is read inside the coroutine. A null token clears the flag and leaves the list
        // unchanged.
        val token = Session.sessionToken
        if (token == null) {
            isLoadingCharacters.value = false
            return@launch
        }
        val result = withContext(Dispatchers.IO) {
            // This resolves to the token overload, not to this function, and it runs on IO.
            loadCharacters(token)
        }
        if (result.success) {
            characters.value = result.characters
            maxSlots.value = result.maxSlots
            unlockedSlots.value = result.unlockedSlots
        } else {
            Log.e("DW_APP", "Failed to load characters: ${result.error}")
        }
        // The flag is cleared on both success and failure, so a failed load falls back to the
        // previous list and slot counts.
        isLoadingCharacters.value = false
    }
}

/**
 * Copies the account fields and the optional character from a login result into Session.
 */
internal fun applySessionFromLogin(
    result: AuthApi.LoginResult,
) {
    Session.userId = result.userId
    Session.email = result.email
    Session.displayName = result.displayName
    Session.avatarUrl = result.avatarUrl
    Session.sessionToken = result.sessionToken
    // With no character in the result, every character field below becomes null, so no character
    // from an earlier session survives.
    val character = result.character
    Session.characterId = character?.id
    Session.characterName = character?.characterName
    Session.classDisplayNameKey = character?.classDisplayNameKey
    Session.classDescriptionKey = character?.classDescriptionKey
    Session.classIconSpriteKey = character?.classIconSpriteKey
    Session.level = character?.level
    Session.xp = character?.xp
    Session.gold = character?.gold
    Session.baseDamage = character?.baseDamage
}

@Composable
fun DungeonWorldApp(googleAuthManager: GoogleAuthManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This overload starts on ModeSelect and routes directly on currentScreen.
    val currentScreenState = remember { mutableStateOf<AppScreen>(AppScreen.ModeSelect) }
    var currentScreen by currentScreenState
    // Stays CheckingUpdate until something outside this function moves it on. Until then only
    // StartupStatusScreen is composed below.
    val startupGateState = remember { mutableStateOf(StartupGate.CheckingUpdate) }
    var startupGate by startupGateState
    val isLoggedInState = remember { mutableStateOf(false) }
    var isLoggedIn by isLoggedInState
    val charactersState = remember { mutableStateOf<List<CharacterListItem>>(emptyList()) }
    var characters by charactersState
    // The slot defaults here are 3 and 3, not the 4 and 2 of the first overload.
    val maxSlotsState = remember { mutableStateOf(3) }
    var maxSlots by maxSlotsState
    val unlockedSlotsState = remember { mutableStateOf(3) }
    var unlockedSlots by unlockedSlotsState
    val isLoadingCharactersState = remember { mutableStateOf(false) }
    var isLoadingCharacters by isLoadingCharactersState
    var pendingAvailableUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    var requiredUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    val characterNameState = remember { mutableStateOf("") }
    var characterName by characterNameState
    val nameStatusState = remember { mutableStateOf("") }
    var nameStatus by nameStatusState
    val canCreateCharacterState = remember { mutableStateOf(false) }
    var canCreateCharacter by canCreateCharacterState
    // Creation starts on Appearance here, but resetCharacterCreationState sets it to Class before
    // the screen opens.
    val characterCreationStepState = remember { mutableStateOf(CharacterCreationStep.Appearance) }
    var characterCreationStep by characterCreationStepState
    val characterClassesState = remember { mutableStateOf<List<CharacterClassResult>>(emptyList()) }
    var characterClasses by characterClassesState
    val selectedCharacterClassState = remember { mutableStateOf<CharacterClassResult?>(null) }
    var selectedCharacterClass by selectedCharacterClassState
    // Built by resetCharacterCreationState when creation starts; null until then.
    val appearanceState = remember { mutableStateOf<PaperDollAppearance?>(null) }
    var appearance by appearanceState
    val selectedZodiacIdState = remember { mutableStateOf<String?>(null) }
    var selectedZodiacId by selectedZodiacIdState
    // The birth day starts at 1 and becomes 14 once resetCharacterCreationState runs.
    val birthDayState = remember { mutableIntStateOf(1) }
    var birthDay by birthDayState

    // The handler receives the State holders, not the delegated values, so it writes to the same
    // state this function reads.
    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleGoogleSignInResult(
            googleAuthManager, scope, context, isLoggedInState, startupGateState, currentScreenState, result
        )
    }

    // While an update prompt is open, back presses and outside taps are ignored.
    val availableUpdate = pendingAvailableUpdate
    if (availableUpdate != null) {
        // An empty BackHandler consumes back presses while the dialog is shown.
        BackHandler {}
        // The outer Dialog ignores dismissal, and UpdateDialog's own AlertDialog draws the content
        // inside it.
        Dialog(onDismissRequest = {}) {
            UpdateDialog(
                update = availableUpdate,
                forceUpdate = false,
                onDownloadClick = { openUpdateDownload(context, availableUpdate) },
                onContinueClick = {
                    continueAfterUpdateCheck(scope, startupGateState, context, isLoggedInState, currentScreenState)
                }
            )
        }
    }

    val mandatoryUpdate = requiredUpdate
    if (mandatoryUpdate != null) {
        // The forced-update prompt is guarded the same way, and its continue callback is empty.
        BackHandler {}
        Dialog(onDismissRequest = {}) {
            UpdateDialog(
                update = mandatoryUpdate,
                forceUpdate = true,
                onDownloadClick = { openUpdateDownload(context, mandatoryUpdate) },
                onContinueClick = {}
            )
        }
    }

    // The update dialogs are composed above this early return, so they can overlay the startup
    // screen while the gate is still CheckingUpdate.
    if (startupGate == StartupGate.CheckingUpdate) {
        StartupStatusScreen(message = "Checking for updates...")
        // Returning here ends this composable's output for the frame, so no screen below is drawn
        // under the status screen.
        return
    }

    // Only currentScreen is consulted past this point. Character and Inventory have no branch and
    // fall into the empty else.
    when (currentScreen) {
        AppScreen.Login -> {
            // Guest login sets the flag, the gate and the screen together, the same as
            // onReadyContinue.
            LoginScreen(
                onGoogleLoginClick = { googleSignInLauncher.launch(googleAuthManager.getSignInIntent()) },
                onGuestClick = {
                    isLoggedIn = true
                    startupGate = StartupGate.LoggedIn
                    currentScreen = AppScreen.ModeSelect
                }
            )
        }

        AppScreen.ModeSelect -> {
            ModeSelectScreen(
                sessionToken = Session.sessionToken,
                onPlayClick = {
                    loadCharacters(scope, isLoadingCharactersState, charactersState, maxSlotsState, unlockedSlotsState)
                    currentScreen = AppScreen.CharacterSelect
                },
                onLabsClick = { currentScreen = AppScreen.Labs }
            )
        }

        AppScreen.CharacterSelect -> {
            // Slot counts come from this overload's own holders, which start at 3 and 3.
            CharacterSelectScreen(
                characters = characters,
                maxSlots = maxSlots,
                unlockedSlots = unlockedSlots,
                onCharacterSelected = { character ->
                    applySessionFromCharacter(character)
                    currentScreen = AppScreen.Home
                },
                onCreateNewClick = {
                    resetCharacterCreationState(
                        characterNameState, nameStatusState, canCreateCharacterState, characterCreationStepState,
                        appearanceState, selectedZodiacIdState, birthDayState, scope, context
                    )
                    currentScreen = AppScreen.CharacterCreation
                    loadCharacterClasses(scope, characterClassesState, selectedCharacterClassState)
                },
                onBackClick = { currentScreen = AppScreen.ModeSelect }
            )
        }

        AppScreen.CharacterCreation -> {
            // The screen takes a class and an appearance; until both are loaded nothing is drawn.
            val selectedClass = selectedCharacterClass ?: return
            val currentAppearance = appearance ?: return
            CharacterCreationScreen(
                name = characterName,
                nameStatus = nameStatus,
                canCreateCharacter = canCreateCharacter,
                creationStep = characterCreationStep,
                birthDay = birthDay,
                selectedZodiacId = selectedZodiacId,
                appearance = currentAppearance,
                classes = characterClasses,
                selectedClass = selectedClass,
                onAppearanceChange = { appearance = it },
                onClassChange = { selected -> selectedCharacterClass = selected },
                onZodiacChange = { selectedZodiacId = it },
                onBirthDayChange = { birthDay = it },
                onSkipToAppearance = { characterCreationStep = CharacterCreationStep.Appearance },
                onSkipToZodiac = { characterCreationStep = CharacterCreationStep.Zodiac },
                onSkipToBirthdayDay = { characterCreationStep = CharacterCreationStep.BirthdayDay },
                onSkipToIdentity = { characterCreationStep = CharacterCreationStep.Identity },
                onSkipToClass = { characterCreationStep = CharacterCreationStep.Class },
                onStepBack = { onStepBack(characterCreationStepState) },
                onStepNext = { onStepForward(characterCreationStepState) },
                onNameChange = { newName ->
                    characterName = newName
                    canCreateCharacter = false
                    if (newName.trim().length < 3) {
                        nameStatus = "Name must be at least 3 characters"
                    } else {
                        nameStatus = "Checking..."
                        // The inline name handler mirrors onNameChanged, with the same
                        // three-character minimum and a check launched per edit.
                        scope.launch { checkNameAvailability(newName, nameStatusState, canCreateCharacterState) }
                    }
                },
                onBack = { currentScreen = AppScreen.Login },
                onRandomName = {
                    scope.launch { requestRandomName(characterNameState, nameStatusState, canCreateCharacterState) }
                },
                onCreateCharacter = {
                    scope.launch {
                        // Passes the holders, not the delegated values, so createCharacterAction
                        // can write the results back.
                        createCharacterAction(
                            selectedCharacterClassState, selectedZodiacIdState, canCreateCharacterState, nameStatusState,
                            characterNameState, appearanceState, birthDayState, scope, isLoadingCharactersState,
                            charactersState, maxSlotsState, unlockedSlotsState, currentScreenState
                        )
                    }
                }
            )
        }

        AppScreen.Home -> {
            // The fallback name is shown when no character name is in Session.
            HomeScreen(
                characterName = Session.characterName ?: "Unknown Hero",
                onAdventureClick = { currentScreen = AppScreen.Adventure },
                onBackClick = { currentScreen = AppScreen.CharacterSelect },
                onConfirmDelete = {
                    deleteCurrentCharacter(
                        scope, isLoadingCharactersState, charactersState, maxSlotsState, unlockedSlotsState,
                        currentScreenState
                    )
                }
            )
        }

        AppScreen.Adventure -> {
            // Each lab and adventure screen gets a back callback that writes one AppScreen value.
            AdventureScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        AppScreen.WeaponLab -> {
            WeaponLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.MapLab -> {
            MapLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.Labs -> {
            // Labs return to Home. The weapon, map, color and paper-doll labs return to Labs.
            LabsScreen(
                onWeaponLabClick = { currentScreen = AppScreen.WeaponLab },
                onMapLabClick = { currentScreen = AppScreen.MapLab },
                onPaperDollLabClick = { currentScreen = AppScreen.PaperDollLab },
                onColorLabClick = { currentScreen = AppScreen.SpriteTintLab },
                onUiLabClick = { currentScreen = AppScreen.UserInterfaceLab },
                onZodiacLabClick = { currentScreen = AppScreen.ZodiacLab },
                onBackClick = { currentScreen = AppScreen.Home }
            )
        }

        AppScreen.SpriteTintLab -> {
            ColorLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.PaperDollLab -> {
            PaperDollLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.UserInterfaceLab -> {
            // The UI and zodiac labs go back to Home, not to Labs.
            UserInterfaceLabScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        AppScreen.ZodiacLab -> {
            ZodiacLabScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        else -> {}
    }
}
