/*
 * Gathers one lab monster's resolved text, two nullable bitmaps, palette keys, spawn tier, scale
 * and sprite layout into a file-private record.
 */
package com.torlaza.brandish.labs

import android.graphics.Bitmap

import com.torlaza.brandish.data.monsters.SpriteLayout
import com.torlaza.brandish.graphics.SpawnTier
import com.torlaza.brandish.graphics.SpritePalette

/**
 * Each missing flag is stored beside its value rather than inferred from it, and only the
 * accessory palette key may be null among the keys.
 */
private data class ResolvedLabMonster(
    val definitionKey: String,
    val name: String,
    val description: String,
    val secret: String,
    val sourceBitmap: Bitmap?,
    val bitmap: Bitmap?,
    val palette: SpritePalette,
    val skinPaletteKey: String,
    val accentPaletteKey: String,
    val accessoryPaletteKey: String?,
    val drawableName: String,
    val spawnTier: SpawnTier,
    val scaleMultiplier: Float,
    val missingDrawable: Boolean,
    val missingName: Boolean,
    val missingDescription: Boolean,
    val missingSecret: Boolean,
    val spriteLayout: SpriteLayout
)
