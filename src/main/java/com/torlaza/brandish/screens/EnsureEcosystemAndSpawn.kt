/*
 * Makes sure an ecosystem exists for the given position, then requests a monster spawn at that
 * same latitude and longitude.
 */
package com.torlaza.brandish.screens

import android.util.Log
import com.torlaza.brandish.network.EcosystemApi
import com.torlaza.brandish.network.MonsterApi
import com.torlaza.brandish.player.Session
import org.maplibre.spatialk.geojson.Position

fun ensureEcosystemAndSpawn(latLng: Position) {
    // Does nothing at all when no session token is held.
    val token = Session.sessionToken ?: return

    val ecosystemResult = EcosystemApi.ensureEcosystem(
        token,
        latLng.latitude,
        latLng.longitude
    )

    Log.d(
        "DW_ECOSYSTEM",
        "success=${ecosystemResult.success}, created=${ecosystemResult.created}, tile=${ecosystemResult.tileKey}, error=${ecosystemResult.error}"
    )

    // Spawning is skipped when the ecosystem call reports failure; the result is logged either
    // way.
    if (!ecosystemResult.success) {
        return
    }

    MonsterApi.spawnMonsters(
        token,
        latLng.latitude,
        latLng.longitude
    )
}
