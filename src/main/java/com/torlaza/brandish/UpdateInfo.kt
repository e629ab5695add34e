/*
 * Holds the latest version details from the update server, including whether the update is forced.
 */
package com.torlaza.brandish

data class UpdateInfo(
    val latestVersionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean
)
