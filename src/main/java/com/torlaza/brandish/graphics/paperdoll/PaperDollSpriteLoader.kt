/*
 * Cuts a single 64 by 64 body cell out of a sprite sheet resource, decoding the full sheet again
 * on each call.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object PaperDollSpriteLoader {
    private const val CELL_WIDTH = 64
    private const val CELL_HEIGHT = 64

    /** Loads one body cell from a horizontal sheet, selected by the body type's cell index. */
    fun loadCell(context: Context, drawableId: Int, bodyType: PaperDollBodyType): Bitmap {
        val sheet = BitmapFactory.decodeResource(context.resources, drawableId)
            ?: throw IllegalStateException("Unable to load paper-doll sprite resource $drawableId")
        require(sheet.width >= CELL_WIDTH * 2) { "Paper-doll sheet must be at least 128 pixels wide." }
        require(sheet.height >= CELL_HEIGHT) { "Paper-doll sheet must be at least 64 pixels high." }
        // The cell starts at cellIndex times 64 pixels on the top row, so index 1 takes the region
        // from x 64 to 128.
        return Bitmap.createBitmap(sheet, bodyType.cellIndex * CELL_WIDTH, 0, CELL_WIDTH, CELL_HEIGHT)
    }
}
