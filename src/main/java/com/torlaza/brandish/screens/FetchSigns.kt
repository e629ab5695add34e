package com.torlaza.brandish.screens

import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.SignApi

/**
 * Returns SignApi.getSigns() as it stands at the moment of the call.
 */
fun fetchSigns(): List<MapSign> {
    return SignApi.getSigns()
}
