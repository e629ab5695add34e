/*
 * Immutable record tying a userKey to a latitude/longitude point.
 */
package com.torlaza.brandish.map.objects

data class MapPlayer(
    val userKey: String,
    val latitude: Double,
    val longitude: Double
)
