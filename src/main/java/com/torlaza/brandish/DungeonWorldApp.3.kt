package com.torlaza.brandish

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.labs.ColorLabScreen
import com.torlaza.brandish.labs.PaperDollLabScreen
import com.torlaza.brandish.labs.UserInterfaceLabScreen
import com.torlaza.brandish.labs.ZodiacLabScreen
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.screens.AdventureScreen
import com.torlaza.brandish.screens.CharacterCreationScreen
import com.torlaza.brandish.screens.CharacterCreationStep
import com.torlaza.brandish.screens.CharacterSelectScreen
import com.torlaza.brandish.screens.HomeScreen
import com.torlaza.brandish.screens.LabsScreen
import com.torlaza.brandish.screens.LoginScreen
import com.torlaza.brandish.screens.MapLabScreen
import com.torlaza.brandish.screens.ModeSelectScreen
import com.torlaza.brandish.screens.WeaponLabScreen
import kotlinx.coroutines.CoroutineScope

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
    // The startup gate decides what is drawn first. Only the LoggedIn gate reaches the app
    // screens; every other gate shows status, login or update UI.
    when (startupGate.value) {
        StartupGate.CheckingUpdate -> StartupStatusScreen(
            text = "Checking for updates...",
        )

        StartupGate.CheckingSession -> StartupStatusScreen(
            text = "Signing you in...",
        )

        StartupGate.UpdateAvailable -> {
            // This login screen is only an inert backdrop for the update dialog. Its callbacks do
            // nothing, so sign-in and local play cannot start from this gate.
            LoginScreen(
                onGoogleSignInRequested = {},
                onLocalContinue = {},
                updateAvailable = false,
            )
            // The dialog appears only when updateInfo is non-null. If it is null, this gate shows
            // just the inert login backdrop and offers no way forward.
            updateInfo.value?.let { info ->
                UpdateDialog(
                    info = info,
                    forced = false,
                    onRetry = { onUpdateAvailableOpenStore(info, context) },
                    onDismiss = { onUpdateAvailableDismiss(scope, startupGate, context, isLoggedIn, currentScreen) },
                )
            }
        }

        // The store action is the only way out of this gate. onDismiss does nothing, so the forced
        // dialog cannot be closed, and the login screen behind it has no-op callbacks.
        StartupGate.UpdateRequired -> {
            LoginScreen(
                onGoogleSignInRequested = {},
                onLocalContinue = {},
                updateAvailable = false,
            )
            updateInfo.value?.let { info ->
                UpdateDialog(
                    info = info,
                    forced = true,
                    onRetry = { onUpdateRequiredOpenStore(info, context) },
                    onDismiss = {},
                )
            }
        }

        // This is the only gate where the login callbacks are wired. Sign-in goes through the
        // launcher, and local continue switches the gate and the screen directly.
        StartupGate.ReadyForLogin -> LoginScreen(
            onGoogleSignInRequested = { onReadySignIn(googleSignInLauncher, googleAuthManager) },
            onLocalContinue = { onReadyContinue(isLoggedIn, startupGate, currentScreen) },
        )

        // Once logged in, navigation is driven only by currentScreen. Each branch updates it
        // through its handlers.
        StartupGate.LoggedIn -> when (currentScreen.value) {
            // Login is never rendered after sign-in. This branch writes ModeSelect during
            // composition, and the state change recomposes straight into the mode selection
            // screen.
            AppScreen.Login -> {
                currentScreen.value = AppScreen.ModeSelect
            }

            // Starting the game passes the loading flags and slot counts, so the character list is
            // refreshed before selection.
            AppScreen.ModeSelect -> ModeSelectScreen(
                playerName = Session.sessionToken,
                onStartGame = { onModeSelectCharacters(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen) },
                onLogout = { onModeSelectBack(currentScreen) },
            )

            AppScreen.CharacterSelect -> {
                // While characters are loading, a loading surface replaces the list. This means
                // the slot counts and picks are never shown against a half-updated list.
                if (isLoadingCharacters.value) {
                    Surface(modifier = Modifier.fillMaxSize(), content = loadingLambda())
                } else {
                    CharacterSelectScreen(
                        characters = characters.value,
                        unlockedSlots = unlockedSlots.value,
                        maxSlots = maxSlots.value,
                        onPickCharacter = { onCharacterPicked(currentScreen, it) },
                        onCreateCharacter = { onCharacterCreateStart(characterName, nameStatus, canCreateCharacter, characterCreationStep, appearance, selectedZodiacId, birthDay, scope, context, currentScreen, characterClasses, selectedCharacterClass) },
                        onBack = { onCharacterSelectBack(currentScreen) },
                    )
                }
            }

            AppScreen.CharacterCreation -> {
                // These values are read into locals so that the null check and the calls below see
                // the same values within one composition.
                val selectedClass = selectedCharacterClass.value
                val currentAppearance = appearance.value
                // The creation screen needs both a selected class and an appearance. If either is
                // still null, an error surface is drawn instead of the screen, so the screen
                // itself never receives nulls.
                if (selectedClass == null || currentAppearance == null) {
                    Surface(modifier = Modifier.fillMaxSize(), content = errorLambda())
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
                        onClassIdChange = { onCharacterClassChanged(selectedCharacterClass, it) },
                        onZodiacChange = { onZodiacChanged(selectedZodiacId, it) },
                        onBirthDayChange = { onBirthDayChanged(birthDay, it) },
                        onStepBack = { onStepBack(characterCreationStep) },
                        onStepNext = { onStepForward(characterCreationStep) },
                        onStepSkipA = { onStepSkipA(characterCreationStep) },
                        onStepSkipB = { onStepSkipB(characterCreationStep) },
                        onStepSkipC = { onStepSkipC(characterCreationStep) },
                        onStepSkipD = { onStepSkipD(characterCreationStep) },
                        onStepSkipE = { onStepSkipE(characterCreationStep) },
                        onNameChange = { onNameChanged(scope, characterName, canCreateCharacter, nameStatus, it) },
                        onBack = { onCreationCancel(currentScreen) },
                        onCreate = { onCreateCharacter(scope, characterName, nameStatus, canCreateCharacter) },
                        onSpin = { onFinishCreation(scope, selectedCharacterClass, selectedZodiacId, canCreateCharacter, nameStatus, characterName, appearance, birthDay, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen) },
                    )
                }
            }

            AppScreen.Home -> HomeScreen(
                playerName = Session.characterName ?: "Unknown Hero",
                onCharacter = { onHomeCharacter(currentScreen) },
                onInventory = { onHomeSecondary(currentScreen) },
                onLevelUp = {
                    onHomePlay(scope, isLoadingCharacters, characters, maxSlots, unlockedSlots, currentScreen)
                },
            )

            AppScreen.Labs -> LabsScreen(
                onOpenWeaponLab = { onLabsOptionA(currentScreen) },
                onOpenMapLab = { onLabsOptionB(currentScreen) },
                onOpenSpriteTintLab = { onLabsOptionC(currentScreen) },
                onOpenPaperDollLab = { onLabsOptionD(currentScreen) },
                onOpenUserInterfaceLab = { onLabsOptionE(currentScreen) },
                onOpenZodiacLab = { onLabsOptionF(currentScreen) },
                onBack = { onLabsBack(currentScreen) },
            )

            AppScreen.WeaponLab -> WeaponLabScreen(
                onBack = { onWeaponLabBack(currentScreen) },
            )

            AppScreen.MapLab -> MapLabScreen(
                onBack = { onMapLabBack(currentScreen) },
            )

            // No back callback is passed to this lab, so this branch never calls back into
            // currentScreen.
            AppScreen.SpriteTintLab -> ColorLabScreen()

            // This lab, like the color lab, is created without a back callback.
            AppScreen.PaperDollLab -> PaperDollLabScreen()

            AppScreen.UserInterfaceLab -> UserInterfaceLabScreen(
                onBack = { onUserInterfaceLabBack(currentScreen) },
            )

            AppScreen.ZodiacLab -> ZodiacLabScreen(
                onBack = { onZodiacLabBack(currentScreen) },
            )

            AppScreen.Character -> CharacterScreen(
                onBack = { onCharacterBack(currentScreen) },
            )

            AppScreen.Inventory -> InventoryScreen(
                onBack = { onInventoryBack(currentScreen) },
            )

            AppScreen.Adventure -> AdventureScreen(
                onBack = { onAdventureBack(currentScreen) },
            )
        }
    }
}
