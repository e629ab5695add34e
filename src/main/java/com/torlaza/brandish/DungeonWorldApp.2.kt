package com.torlaza.brandish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.player.SessionStorage
import com.torlaza.brandish.screens.CharacterCreationStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun applySessionFromCharacter(character: CharacterListItem) {
    Session.characterId = character.id
    Session.characterName = character.name

    Session.classKey = character.classKey
    Session.classDisplayNameKey = character.classNameKey
    Session.classDescriptionKey = character.classDescriptionKey
    Session.classIconSpriteKey = character.classIconSpriteKey

    Session.level = character.level

    Session.appearanceJson = character.appearanceJson
    Session.equippedItemsJson = character.equippedItemsJson

    // XP and gold are reset and base damage set to 1 here rather than taken from the list item, so
    // nothing from a previously selected character carries over.
    Session.xp = 0
    Session.gold = 0

    Session.baseDamage = 1
}

private fun deleteCurrentCharacter(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>,
    currentScreen: MutableState<AppScreen>
) {
    // Without a selected character or a session token this returns without deleting anything.
    val characterId = Session.characterId ?: return
    val token = Session.sessionToken ?: return

    scope.launch {
        val result = withContext(Dispatchers.IO) {
            deleteCharacter(token, characterId)
        }

        if (result.success) {
            // The selection is cleared before the list reloads, so the deleted character is no
            // longer current when the select screen shows. On failure, session and screen stay as
            // they were.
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
            Log.e("DW_CHARACTER", "Failed to delete character: ${result.error}")
        }
    }
}

private fun resetCharacterCreationState(
    characterName: MutableState<String>,
    nameStatus: MutableState<String?>,
    canCreateCharacter: MutableState<Boolean>,
    characterCreationStep: MutableState<CharacterCreationStep>,
    appearance: MutableState<PaperDollAppearance?>,
    selectedZodiacId: MutableState<String?>,
    birthDay: MutableIntState,
    scope: CoroutineScope,
    context: Context
) {
    setCharacterName(characterName, "")
    setNameStatus(nameStatus, null)
    setCanCreateCharacter(canCreateCharacter, false)
    setCharacterCreationStep(characterCreationStep, CharacterCreationStep.Class)
    // The appearance is nulled first so the previous one isn't shown while initializeAppearance
    // builds a fresh one.
    setAppearance(appearance, null)
    setSelectedZodiacId(selectedZodiacId, null)
    setBirthDay(birthDay, 14)
    initializeAppearance(
        scope = scope,
        appearance = appearance,
        context = context
    )
}

private fun loadCharacterClasses(
    scope: CoroutineScope,
    characterClasses: MutableState<List<CharacterClassResult>>,
    selectedCharacterClass: MutableState<CharacterClassResult?>
) {
    scope.launch {
        // If there is no token, the class list and selection are left as they were.
        val token = Session.sessionToken ?: return@launch

        val result = withContext(Dispatchers.IO) {
            fetchCharacterClasses(token)
        }

        if (result.success) {
            setCharacterClasses(characterClasses, result.classes)
            // Preselect the fighter class, or the first class if there is none.
            setSelectedCharacterClass(
                selectedCharacterClass,
                result.classes.firstOrNull { it.classKey == "fighter" }
                    ?: result.classes.firstOrNull()
            )
        } else {
            Log.e("DW_CHARACTER", "Failed to load classes: ${result.error}")
        }
    }
}

private fun continueAfterUpdateCheck(
    scope: CoroutineScope,
    startupGate: MutableState<StartupGate>,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    currentScreen: MutableState<AppScreen>
) {
    // The gate moves to CheckingSession before the asynchronous token read, so login isn't offered
    // while a saved session may still be valid.
    setStartupGate(startupGate, StartupGate.CheckingSession)

    scope.launch {
        val token = SessionStorage.getSessionToken(context)

        Log.d(
            "DW_AUTH",
            "Checking for saved token: ${if (token != null) "FOUND" else "NOT FOUND"}"
        )

        // A blank token counts as missing, and no validation request is made.
        if (token.isNullOrBlank()) {
            setStartupGate(startupGate, StartupGate.ReadyForLogin)
            return@launch
        }

        val result = withContext(Dispatchers.IO) {
            validateSavedSession(token)
        }

        if (result.success) {
            applySessionFromLogin(result)
            setLoggedIn(isLoggedIn, true)
            setStartupGate(startupGate, StartupGate.LoggedIn)
            setCurrentScreen(currentScreen, AppScreen.ModeSelect)
            Log.d("DW_AUTH", "Saved session validated.")
        } else {
            // An invalid token is cleared from storage as well as memory, so the next launch
            // doesn't retry it.
            SessionStorage.clear(context)
            Session.clear()
            Log.e("DW_AUTH", "Saved session invalid: ${result.error}. Cleared local session.")
            setStartupGate(startupGate, StartupGate.ReadyForLogin)
        }
    }
}

private fun openUpdateDownload(context: Context, update: UpdateInfo) {
    // Without a download URL nothing opens. The context must be an Activity, because any other
    // Context makes the cast throw ClassCastException.
    if (update.apkUrl.isBlank()) return

    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(update.apkUrl)
    )

    (context as Activity).startActivity(intent)
}

fun handleGoogleSignInResult(
    googleAuthManager: GoogleAuthManager,
    scope: CoroutineScope,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    startupGate: MutableState<StartupGate>,
    currentScreen: MutableState<AppScreen>,
    result: ActivityResult
) {
    val idToken = googleAuthManager.getIdTokenFromResult(result.data)

    // A null token, as from a cancelled or failed sign-in, is ignored, and login state is left
    // unchanged.
    if (idToken != null) {
        scope.launch {
            handleGoogleSignIn(
                idToken = idToken,
                context = context,
                isLoggedIn = isLoggedIn,
                startupGate = startupGate,
                currentScreen = currentScreen
            )
        }
    }
}
