/*
 * Sends the position's coordinates through PlayerApi.updateLocation and returns its Boolean
 * result.
 */
package com.torlaza.brandish.screens

import com.torlaza.brandish.network.PlayerApi
import org.maplibre.spatialk.geojson.Position

fun sendLocationUpdate(sessionToken: String, latLng: Position): Boolean {
    return PlayerApi.updateLocation(sessionToken, latLng.latitude, latLng.longitude)
}
