package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.SignApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the currently placed sign to the API, refreshes the sign list,
 * and updates the UI state.
 *
 * Network calls run on the caller's dispatcher, while all Compose state
 * mutations are switched to the main thread.
 *
 * @param lat Selected latitude for the new sign.
 * @param lon Selected longitude for the new sign.
 * @param userKey Key identifying the current user.
 * @param selectedMessage Mutable state containing the chosen message.
 * @param signs Mutable list used to render all signs on the map.
 * @param isSavingSign Mutable state indicating loading/saving status.
 * @param isPlacingSign Mutable state controlling sign-placement mode.
 * @param pendingSignLatitude Mutable preview-marker latitude.
 * @param pendingSignLongitude Mutable preview-marker longitude.
 * @param placementStatus Mutable status message for UI feedback.
 */
suspend fun saveSign(
    lat: Double,
    lon: Double,
    userKey: String,
    selectedMessage: MutableState<String?>,
    signs: MutableState<List<MapSign>>,
    isSavingSign: MutableState<Boolean>,
    isPlacingSign: MutableState<Boolean>,
    pendingSignLatitude: MutableState<Double?>,
    pendingSignLongitude: MutableState<Double?>,
    placementStatus: MutableState<String?>
) {
    // Read once, so later edits to the selection do not change what is sent. A null message is
    // passed through unchanged.
    val messageToSave = selectedMessage.value

    val success = SignApi.createSign(
        lat,
        lon,
        messageToSave,
        userKey
    )

    // Reloaded even when creation failed, so applySaveResult always gets the current server list.
    val refreshedSigns = SignApi.getSigns()

    // UI updates happen only after both calls finish, so isSavingSign stays true across the whole
    // save.
    withContext(Dispatchers.Main) {
        applySaveResult(
            refreshedSigns = refreshedSigns,
            success = success,
            signs = signs,
            isSavingSign = isSavingSign,
            isPlacingSign = isPlacingSign,
            pendingSignLatitude = pendingSignLatitude,
            pendingSignLongitude = pendingSignLongitude,
            placementStatus = placementStatus
        )
    }
}
