/*
 * Suspends while PaperDollFacialHairCatalog loads from the Android context, returning the catalog
 * unchanged.
 */
package com.torlaza.brandish

import android.content.Context

import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog

suspend fun loadFacialHairCatalog(context: Context): PaperDollFacialHairCatalog {
    return PaperDollFacialHairCatalog.load(context)
}
