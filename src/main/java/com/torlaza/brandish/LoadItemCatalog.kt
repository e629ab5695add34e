/*
 * Suspends while PaperDollItemCatalog loads from the Android context, returning the catalog
 * unchanged.
 */
package com.torlaza.brandish

import android.content.Context

import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog

suspend fun loadItemCatalog(context: Context): PaperDollItemCatalog {
    return PaperDollItemCatalog.load(context)
}
