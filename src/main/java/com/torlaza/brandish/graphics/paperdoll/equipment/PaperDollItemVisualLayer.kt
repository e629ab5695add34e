/*
 * Labels the sprite layers an item style supplies sprite keys for.
 */
package com.torlaza.brandish.graphics.paperdoll.equipment

enum class PaperDollItemVisualLayer {
    MAIN,
    FRONT,
    BACK,
    ADDON,
    DECO,
}
