package com.torlaza.brandish

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.screens.CharacterCreationStep
import kotlinx.coroutines.launch

/**
 * Root of the app. All navigation and session state lives here in remembered state, and the screen
 * shown is chosen by the when on currentScreen.
 */
@Composable
fun DungeonWorldApp(googleAuthManager: GoogleAuthManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var currentScreen by remember { mutableStateOf<AppScreen>(AppScreen.ModeSelect) }
    // Stays Checking until something outside this function moves it on. Until then only
    // StartupScreen is composed below.
    var startupGate by remember { mutableStateOf(StartupGate.Checking) }
    var isLoggedIn by remember { mutableStateOf(false) }
    var characters by remember { mutableStateOf<List<CharacterListItem>>(emptyList()) }
    // Both slot counts start at 3 and are shown as-is until character data replaces them.
    var maxSlots by remember { mutableStateOf(3) }
    var unlockedSlots by remember { mutableStateOf(3) }
    var isLoadingCharacters by remember { mutableStateOf(false) }
    var pendingAvailableUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    var requiredUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    var characterName by remember { mutableStateOf("") }
    var nameStatus by remember { mutableStateOf("") }
    var canCreateCharacter by remember { mutableStateOf(false) }
    var characterCreationStep by remember { mutableStateOf(CharacterCreationStep.Appearance) }
    var characterClasses by remember { mutableStateOf<List<CharacterClassResult>>(emptyList()) }
    var selectedCharacterClass by remember { mutableStateOf<CharacterClassResult?>(null) }
    var appearance by remember { mutableStateOf(PaperDollAppearance()) }
    var selectedZodiacId by remember { mutableStateOf<String?>(null) }
    // Starts at day 1 rather than unset, so the birthday step always has a value to show.
    var birthDay by remember { mutableIntStateOf(1) }

    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        googleAuthManager.handleSignInResult(result.data)
    }

    // While an update prompt is open, back presses and outside taps are ignored.
    val availableUpdate = pendingAvailableUpdate
    if (availableUpdate != null) {
        BackHandler {}
        Dialog(onDismissRequest = {}) {
            UpdateAvailableDialog(
                update = availableUpdate,
                onDownload = { openUpdateDownload(context, availableUpdate) },
                onContinue = { continueAfterUpdateCheck() }
            )
        }
    }

    // onClose does nothing and onDismissRequest is empty, so this dialog stays up for as long as
    // requiredUpdate is non-null. If both updates are set, both dialogs are composed together.
    val mandatoryUpdate = requiredUpdate
    if (mandatoryUpdate != null) {
        BackHandler {}
        Dialog(onDismissRequest = {}) {
            UpdateRequiredDialog(
                update = mandatoryUpdate,
                onDownload = { openUpdateDownload(context, mandatoryUpdate) },
                onClose = {}
            )
        }
    }

    // The update dialogs are composed above this early return, so they can overlay the startup
    // screen while the gate is still Checking.
    if (startupGate == StartupGate.Checking) {
        StartupScreen()
        return
    }

    when (currentScreen) {
        AppScreen.Login -> {
            LoginScreen(
                onGoogleLogin = { googleSignInLauncher.launch(googleAuthManager.getSignInIntent()) },
                onLoginSuccess = {
                    isLoggedIn = true
                    startupGate = StartupGate.LoggedIn
                    currentScreen = AppScreen.ModeSelect
                }
            )
        }

        AppScreen.ModeSelect -> {
            // Loading starts before the switch, so CharacterSelect can open with
            // isLoadingCharacters already reflecting the request.
            ModeSelectScreen(
                onAccount = {
                    loadCharacters()
                    currentScreen = AppScreen.CharacterSelect
                },
                onLabs = { currentScreen = AppScreen.Labs }
            )
        }

        AppScreen.CharacterSelect -> {
            CharacterSelectScreen(
                characters = characters,
                isLoading = isLoadingCharacters,
                maxSlots = maxSlots,
                unlockedSlots = unlockedSlots,
                onSelectCharacter = { character ->
                    applySessionFromCharacter(character)
                    currentScreen = AppScreen.Home
                },
                onCreateCharacter = {
                    resetCharacterCreationState()
                    currentScreen = AppScreen.CharacterCreation
                    loadCharacterClasses()
                },
                onBack = { currentScreen = AppScreen.ModeSelect }
            )
        }

        AppScreen.CharacterCreation -> {
            CharacterCreationScreen(
                characterName = characterName,
                nameStatus = nameStatus,
                canCreate = canCreateCharacter,
                step = characterCreationStep,
                birthDay = birthDay,
                selectedZodiacId = selectedZodiacId,
                appearance = appearance,
                characterClasses = characterClasses,
                selectedCharacterClass = selectedCharacterClass,
                onAppearanceChanged = { appearance = it },
                onCharacterClassSelected = { selected -> selectedCharacterClass = selected },
                onZodiacSelected = { selectedZodiacId = it },
                onBirthDayChange = { birthDay = it },
                onStartAppearance = { characterCreationStep = CharacterCreationStep.Appearance },
                onStartZodiac = { characterCreationStep = CharacterCreationStep.Zodiac },
                onStartBirthday = { characterCreationStep = CharacterCreationStep.BirthdayDay },
                onStartIdentity = { characterCreationStep = CharacterCreationStep.Identity },
                onStartClass = { characterCreationStep = CharacterCreationStep.Class },
                onBackToAppearance = { characterCreationStep = CharacterCreationStep.Appearance },
                onBackToZodiacFromReview = { characterCreationStep = CharacterCreationStep.Zodiac },
                onNameChange = { newName ->
                    characterName = newName
                    canCreateCharacter = false
                    if (newName.trim().length < 3) {
                        // Length is checked after trimming, so "  ab  " counts as 2 and is
                        // rejected without a server check. The untrimmed text is still what gets
                        // stored. canCreateCharacter was already cleared above, so every edit
                        // disables creation until a check enables it again.
                        nameStatus = "Name must be at least 3 characters"
                    } else {
                        nameStatus = "Checking..."
                        // Launched in this composable's scope, so the check is cancelled if
                        // DungeonWorldApp leaves composition. One check is started per edit of
                        // three or more characters.
                        scope.launch { checkCharacterNameAvailability(newName) }
                    }
                },
                onBack = { currentScreen = AppScreen.Login },
                onRefreshNameStatus = {
                    scope.launch { recheckCharacterName() }
                },
                onCreateCharacter = {
                    scope.launch { submitNewCharacter() }
                }
            )
        }

        AppScreen.Home -> {
            HomeScreen(
                onGoAdventure = { currentScreen = AppScreen.Adventure },
                onBack = { currentScreen = AppScreen.CharacterSelect },
                onDeleteCharacter = { deleteCurrentCharacter() }
            )
        }

        AppScreen.Adventure -> {
            AdventureScreen(onBack = { currentScreen = AppScreen.Home })
        }

        AppScreen.WeaponLab -> {
            WeaponLabScreen(onBack = { currentScreen = AppScreen.Labs })
        }

        AppScreen.MapLab -> {
            MapLabScreen(onBack = { currentScreen = AppScreen.Labs })
        }

        AppScreen.Labs -> {
            LabsScreen(
                onWeaponTestLab = { currentScreen = AppScreen.WeaponLab },
                onMapLabs = { currentScreen = AppScreen.MapLab },
                onPaperDollLab = { currentScreen = AppScreen.PaperDollLab },
                onSpriteTintLab = { currentScreen = AppScreen.SpriteTintLab },
                onUserInterfaceLabs = { currentScreen = AppScreen.UserInterfaceLab },
                onZodiacLab = { currentScreen = AppScreen.ZodiacLab },
                onLeaveLabs = { currentScreen = AppScreen.Home }
            )
        }

        AppScreen.SpriteTintLab -> {
            SpriteTintLabScreen(onBack = { currentScreen = AppScreen.Labs })
        }

        AppScreen.PaperDollLab -> {
            PaperDollLabScreen(onBack = { currentScreen = AppScreen.Labs })
        }

        AppScreen.UserInterfaceLab -> {
            UserInterfaceLabScreen(onBack = { currentScreen = AppScreen.Home })
        }

        AppScreen.ZodiacLab -> {
            ZodiacLabScreen(onBack = { currentScreen = AppScreen.Home })
        }
    }
}
