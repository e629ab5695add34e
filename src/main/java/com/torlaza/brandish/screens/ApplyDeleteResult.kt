package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapSign

/**
 * Applies the UI updates after a delete/remove attempt finishes.
 *
 * The refreshed sign list replaces the old list, and the current selected
 * sign is cleared.
 *
 * @param refreshedSigns Latest sign list after deletion.
 * @param signs Mutable list used by the map.
 * @param selectedSign Mutable selected sign currently shown in the UI.
 */
fun applyDeleteResult(
    refreshedSigns: List<MapSign>,
    signs: MutableState<List<MapSign>>,
    selectedSign: MutableState<MapSign?>
) {
    // Replaced wholesale with the server's list rather than edited locally.
    signs.value = refreshedSigns
    // Cleared on every call, because the selected sign may no longer be in the list.
    selectedSign.value = null
}
