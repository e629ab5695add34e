/*
 * Fetches a suggested name, fills the name field with it, then verifies it through the shared
 * availability check. Both network calls run on the IO dispatcher, and state changes happen on the
 * caller's context.
 */
package com.torlaza.brandish

import androidx.compose.runtime.MutableState

import com.torlaza.brandish.player.Session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestRandomName(
    characterName: MutableState<String>,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>
) {
    val token = Session.sessionToken ?: return
    val randomNameResult = withContext(Dispatchers.IO) { randomName(token) }
    // A null or blank suggestion is handled like a failure.
    if (randomNameResult.success && !randomNameResult.suggestedName.isNullOrBlank()) {
        val suggestedName = randomNameResult.suggestedName
        characterName.value = suggestedName
        // Creation stays disabled until the second request answers.
        nameStatus.value = "Checking..."
        canCreateCharacter.value = false

        val checkResult = withContext(Dispatchers.IO) { checkRandomName(token, suggestedName) }
        applyNameCheckResult(checkResult, nameStatus, canCreateCharacter)
    } else {
        nameStatus.value = randomNameResult.error ?: "Could not generate name"
        canCreateCharacter.value = false
    }
}
