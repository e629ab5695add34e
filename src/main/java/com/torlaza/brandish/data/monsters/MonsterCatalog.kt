/*
 * Loads monster definitions from a raw JSON resource into a lookup keyed by monster key. The
 * companion's load parses each element of the monsters array and fills absent optional fields with
 * defaults. It then hands the map to the private constructor. After that, getEntries and get only
 * read the map.
 */
package com.torlaza.brandish.data.monsters

import android.content.Context
import androidx.annotation.RawRes
import com.torlaza.brandish.R
import org.json.JSONObject

class MonsterCatalog private constructor(
    private val entriesByKey: Map<String, MonsterCatalogEntry>
) {
    fun getEntries(): List<MonsterCatalogEntry> {
        // Sorts by family, then by key within a family, so callers get a stable order. The sort is
        // redone on each call.
        return entriesByKey.values.sortedWith(compareBy({ it.family }, { it.key }))
    }

    fun get(monsterKey: String): MonsterCatalogEntry? = entriesByKey[monsterKey]

    companion object {
        fun load(context: Context, @RawRes catalogResource: Int = R.raw.monster_catalog): MonsterCatalog {
            // The whole resource is read into one string, and use closes the reader. A missing
            // monsters array, key or family makes the org.json getters throw.
            val json = context.resources.openRawResource(catalogResource).bufferedReader().use { it.readText() }
            val root = JSONObject(json)
            val monstersArray = root.getJSONArray("monsters")
            val entriesByKey = mutableMapOf<String, MonsterCatalogEntry>()

            for (i in 0 until monstersArray.length()) {
                val monsterJson = monstersArray.getJSONObject(i)
                // When sprite_layout is absent, this is null and each layout field falls back to
                // its literal after ?:. When it is present, a missing field takes the optDouble or
                // optBoolean default.
                val spriteLayoutJson = monsterJson.optJSONObject("sprite_layout")
                val entry = MonsterCatalogEntry(
                    key = monsterJson.getString("key"),
                    family = monsterJson.getString("family"),
                    role = monsterJson.optString("role", "warrior"),
                    spriteKey = monsterJson.optString("sprite_key", monsterJson.getString("key")),
                    spawnTier = monsterJson.optString("spawn_tier", "low_spawn"),
                    skinPalette = monsterJson.optString("skin_palette", "default_skin"),
                    accentPalette = monsterJson.optString("accent_palette", "default_accent"),
                    // Blank values and a literal "null" string both mean no accessory palette
                    accessoryPalette = monsterJson
                        .optString("accessory_palette")
                        .takeIf { it.isNotBlank() && it != "null" },
                    spriteLayout = SpriteLayout(
                        groundOffset = spriteLayoutJson?.optDouble("ground_offset", 0.0)?.toFloat() ?: 0f,
                        shadowWidth = spriteLayoutJson?.optDouble("shadow_width", 0.52)?.toFloat() ?: 0.52f,
                        shadowHeight = spriteLayoutJson?.optDouble("shadow_height", 0.10)?.toFloat() ?: 0.10f,
                        shadowOffsetX = spriteLayoutJson?.optDouble("shadow_offset_x", 0.0)?.toFloat() ?: 0f,
                        shadowOffsetY = spriteLayoutJson?.optDouble("shadow_offset_y", -0.015)?.toFloat() ?: -0.015f,
                        shadowAlpha = spriteLayoutJson?.optDouble("shadow_alpha", 0.32)?.toFloat() ?: 0.32f,
                        castsShadow = spriteLayoutJson?.optBoolean("casts_shadow", true) ?: true
                    )
                )
                // A later entry with the same key replaces an earlier one, so the last duplicate
                // wins.
                entriesByKey[entry.key] = entry
            }

            return MonsterCatalog(entriesByKey)
        }
    }
}
