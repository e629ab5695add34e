package com.torlaza.brandish.labs

/**
 * Declaration order sets ordinals ROOT=0, BODY=1, EQUIP=2; reordering entries changes them.
 */
private enum class PaperDollLabSection { ROOT, BODY, EQUIP }
