/*
 * Builds a SpritePalette from string keys by resolving each channel on its own. Skin keys are
 * matched case-insensitively against three known names and otherwise fall back on the monster
 * key's prefix. Accessory keys pick a fixed material or effect ramp, or, for the leveled_ keys, a
 * ramp chosen by level. Unknown or null accessory keys yield iron.
 */
package com.torlaza.brandish.graphics

// Resolves the skin, accent, and accessory ramps for a monster sprite.
object MonsterPaletteResolver {
    fun resolve(
        monsterKey: String,
        skinPaletteKey: String,
        accentPaletteKey: String,
        accessoryPaletteKey: String?,
        level: Int
    ): SpritePalette {
        return SpritePalette(
            skin = resolveSkin(skinPaletteKey, monsterKey),
            accent = resolveAccent(accentPaletteKey),
            accessory = resolveAccessory(accessoryPaletteKey, level)
        )
    }

    private fun resolveSkin(key: String, monsterKey: String): ColorRamp {
        return when (key.lowercase()) {
            "goblin_skin" -> MonsterPalettes.goblinSkin
            "orc_skin" -> MonsterPalettes.orcSkin
            "hobgoblin_skin" -> MonsterPalettes.hobgoblinSkin
            else -> fallbackSkinFor(monsterKey)
        }
    }

    private fun fallbackSkinFor(monsterKey: String): ColorRamp {
        return when {
            // These prefix checks are case-sensitive, unlike the lowercased skin key, so
            // "Orc_brute" gets defaultSkin.
            monsterKey.startsWith("hobgoblin_") -> MonsterPalettes.hobgoblinSkin
            monsterKey.startsWith("orc_") -> MonsterPalettes.orcSkin
            else -> MonsterPalettes.defaultSkin
        }
    }

    private fun resolveAccent(key: String): ColorRamp = when (key.lowercase()) {
        else -> MonsterPalettes.goblinCloth
    }

    /**
     * Example: ("Leveled_Metal", 25) lowercases to leveled_metal and returns iron, the tier
     * starting at 21.
     */
    private fun resolveAccessory(key: String?, level: Int): ColorRamp = when (key?.lowercase()) {
        "leveled_metal" -> LeveledPalettes.standardMetal.forLevel(level)
        "leveled_leather" -> LeveledPalettes.standardLeather.forLevel(level)
        "leveled_cloth" -> LeveledPalettes.standardCloth.forLevel(level)
        "iron" -> MaterialPalettes.iron
        "steel" -> MaterialPalettes.steel
        "bronze" -> MaterialPalettes.bronze
        "copper" -> MaterialPalettes.copper
        "silver" -> MaterialPalettes.silver
        "fire_normal" -> EffectPalettes.fireNormal
        "fire_cold" -> EffectPalettes.fireCold
        "spirit_normal" -> EffectPalettes.spiritNormal
        else -> MaterialPalettes.iron
    }
}
