/*
 * Creates a character from the current creation-screen state. It first checks the preconditions: a
 * session token, a selected class and the name-availability flag. It then sends the create request
 * on the IO dispatcher. On success it reloads the character list and switches to character select;
 * otherwise it shows the error in the name status.
 */
package com.torlaza.brandish

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createCharacterAction(
    selectedCharacterClassState: MutableState<CharacterClassResult?>,
    selectedZodiacIdState: MutableState<String?>,
    canCreateCharacterState: MutableState<Boolean>,
    nameStatusState: MutableState<String>,
    characterNameState: MutableState<String>,
    appearanceState: MutableState<PaperDollAppearance?>,
    birthDayState: MutableIntState,
    scope: CoroutineScope,
    isLoadingCharactersState: MutableState<Boolean>,
    charactersState: MutableState<List<CharacterListItem>>,
    maxSlotsState: MutableState<Int>,
    unlockedSlotsState: MutableState<Int>,
    currentScreenState: MutableState<AppScreen>
) {
    // A missing token or class returns silently, leaving every state unchanged and showing no
    // message.
    val token = Session.sessionToken ?: return
    val cls = selectedCharacterClassState.value
        ?: return
    // With no zodiac selected, the request falls back to "the_crown".
    val zodiac = selectedZodiacIdState.value ?: "the_crown"
    // This check runs after the token and class checks, so a missing token or class never produces
    // this message.
    if (!canCreateCharacterState.value) {
        nameStatusState.value = "Choose an available name first"
        return
    }
    val result = withContext(Dispatchers.IO) {
        createCharacterRequest(token, cls, zodiac, characterNameState, appearanceState, birthDayState)
    }
    // Success needs both the flag and a non-null character; a success reply with no character
    // takes the else branch.
    if (result.success && result.character != null) {
        loadCharacters(scope, isLoadingCharactersState, charactersState, maxSlotsState, unlockedSlotsState)
        currentScreenState.value = AppScreen.CharacterSelect
    } else {
        nameStatusState.value = result.error ?: "Could not create character"
        // Clearing the flag blocks another attempt until the name is checked again.
        canCreateCharacterState.value = false
    }
}
