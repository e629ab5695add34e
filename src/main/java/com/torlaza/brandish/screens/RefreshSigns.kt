package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.SignApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads all signs from the API on a background thread.
 *
 * @param placementStatus Mutable status message shown to the user.
 * @param signs Mutable list used by the map to render signs.
 */
suspend fun refreshSigns(
    placementStatus: MutableState<String?>,
    signs: MutableState<List<MapSign>>
) {
    // Set before the load starts so the message is visible for the whole fetch.
    placementStatus.value = "Refreshing signs..."

    // The fetch runs on the IO dispatcher, so callers may invoke this from the main thread.
    val loadedSigns = withContext(Dispatchers.IO) {
        SignApi.getSigns()
    }

    signs.value = loadedSigns
    // Cleared only after the new list is assigned.
    placementStatus.value = null
}
