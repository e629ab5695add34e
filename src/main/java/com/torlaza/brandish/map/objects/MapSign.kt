/*
 * Immutable record of a message pinned to coordinates, owner key optional (null by default).
 */
package com.torlaza.brandish.map.objects

data class MapSign(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val message: String,
    val ownerUserKey: String? = null)
