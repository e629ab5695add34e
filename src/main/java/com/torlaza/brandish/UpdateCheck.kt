/*
 * Any exception from UpdateApi.checkForUpdate becomes a null result.
 */
package com.torlaza.brandish

internal fun checkForUpdate(): UpdateInfo? {
    return runCatching { UpdateApi.checkForUpdate() }.getOrNull()
}
