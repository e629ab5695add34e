package com.torlaza.brandish.screens

import com.torlaza.brandish.map.objects.MapPlayer
import com.torlaza.brandish.network.PlayerApi

/**
 * Returns PlayerApi.getPlayers() as it stands at the moment of the call.
 */
fun fetchPlayers(): List<MapPlayer> {
    return PlayerApi.getPlayers()
}
