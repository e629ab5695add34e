package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapSign

/**
 * Applies the UI updates after a save/create attempt finishes.
 *
 * If the save succeeds, placement mode is exited. If it fails, the user stays
 * in placement mode and receives a failure message.
 *
 * @param refreshedSigns Latest sign list after the save attempt.
 * @param success Whether the save request succeeded.
 * @param signs Mutable list used by the map.
 * @param isSavingSign Mutable loading flag.
 * @param isPlacingSign Mutable placement-mode flag.
 * @param pendingSignLatitude Mutable pending marker latitude.
 * @param pendingSignLongitude Mutable pending marker longitude.
 * @param placementStatus Mutable status message shown to the user.
 */
fun applySaveResult(
    refreshedSigns: List<MapSign>,
    success: Boolean,
    signs: MutableState<List<MapSign>>,
    isSavingSign: MutableState<Boolean>,
    isPlacingSign: MutableState<Boolean>,
    pendingSignLatitude: MutableState<Double?>,
    pendingSignLongitude: MutableState<Double?>,
    placementStatus: MutableState<String?>
) {
    // The list is replaced on failure too, so the map matches the server after any attempt.
    signs.value = refreshedSigns
    // Cleared on both paths so the loading indicator never stays on.
    isSavingSign.value = false

    if (success) {
        isPlacingSign.value = false
        pendingSignLatitude.value = null
        pendingSignLongitude.value = null
        placementStatus.value = null
    } else {
        // Placement mode and the pending coordinates are kept, so the user can retry at the same
        // spot.
        placementStatus.value = "Failed to save sign."
    }
}
