package com.torlaza.brandish.screens

import androidx.compose.runtime.MutableState
import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.SignApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes an existing sign, refreshes the list of signs, and clears the
 * selected-sign state in the UI.
 *
 * Network calls run on the caller's dispatcher; the function switches to the
 * main thread only to apply Compose state changes.
 */
suspend fun removeSign(
    sign: MapSign,
    userKey: String,
    signs: MutableState<List<MapSign>>,
    selectedSign: MutableState<MapSign?>
) {
    // The delete's outcome is not checked here. The refreshed list fetched next decides what the
    // map shows.
    SignApi.deleteSign(
        sign.id,
        userKey
    )

    val refreshedSigns = SignApi.getSigns()

    // The list and the selection change together in one main-thread step.
    withContext(Dispatchers.Main) {
        applyDeleteResult(
            refreshedSigns = refreshedSigns,
            signs = signs,
            selectedSign = selectedSign
        )
    }
}
