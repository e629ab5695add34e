/*
 * Suspends while PaperDollExpressionCatalog loads from the Android context, returning the catalog
 * unchanged.
 */
package com.torlaza.brandish

import android.content.Context

import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog

suspend fun loadExpressionCatalog(context: Context): PaperDollExpressionCatalog {
    return PaperDollExpressionCatalog.load(context)
}
