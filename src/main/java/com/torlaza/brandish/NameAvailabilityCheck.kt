/*
 * Checks a typed name with the server and writes the outcome into a status text and a
 * creation-enabled flag. The blocking check runs on the IO dispatcher, then the result is applied
 * back on the caller's context.
 */
package com.torlaza.brandish

import androidx.compose.runtime.MutableState

import com.torlaza.brandish.network.CharacterApiResult
import com.torlaza.brandish.player.Session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkNameAvailability(
    newName: String,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>
) {
    // Without a session token it returns early, leaving both states as they were.
    val token = Session.sessionToken ?: return
    val result = withContext(Dispatchers.IO) { checkName(token, newName) }
    applyNameCheckResult(result, nameStatus, canCreateCharacter)
}

internal fun applyNameCheckResult(
    result: CharacterApiResult,
    nameStatus: MutableState<String>,
    canCreateCharacter: MutableState<Boolean>
) {
    // A null availability counts as unavailable even when success is true.
    if (result.success && result.available == true) {
        nameStatus.value = "✓ Available"
        canCreateCharacter.value = true
    } else {
        nameStatus.value = result.error ?: "Name unavailable"
        canCreateCharacter.value = false
    }
}
