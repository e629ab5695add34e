package com.torlaza.brandish.data.monsters

/**
 * accessoryPalette is null when the catalog gives no usable accessory palette.
 */
data class MonsterCatalogEntry(
    val key: String,
    val family: String,
    val role: String,
    val spriteKey: String,
    val spawnTier: String,
    val skinPalette: String,
    val accentPalette: String,
    val accessoryPalette: String?,
    val spriteLayout: SpriteLayout
)
