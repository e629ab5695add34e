/*
 * Names a stat profile by keys and pairs it with its StatWeights.
 */
package com.torlaza.brandish.network

data class StatProfile(
    val id: Int,
    val profileKey: String,
    val displayNameKey: String,
    val weights: StatWeights
)
