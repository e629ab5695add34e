/*
 * Suspends while PaperDollHairCatalog loads from the Android context, returning the catalog
 * unchanged.
 */
package com.torlaza.brandish

import android.content.Context

import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog

suspend fun loadHairCatalog(context: Context): PaperDollHairCatalog {
    return PaperDollHairCatalog.load(context)
}
