package com.torlaza.brandish.screens

import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.SignApi

/**
 * Returns SignApi.getSigns() exactly as fetchSigns does.
 */
fun fetchSignsAfterDamage(): List<MapSign> {
    return SignApi.getSigns()
}
